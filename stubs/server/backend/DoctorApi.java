package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Doctors: profiles, nearby search, ratings, signing (paid in gold), thanks, chat lookups and
 * remarks, online re-examinations, referrals and the department list.
 */
class DoctorApi extends Api {

    private static final long DAY = 24L * 3600 * 1000;

    DoctorApi(BackendServer server) {
        super(server);
    }

    @Override
    void register() {
        server.on("doctor/findDoctorById", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return doctorJson(doctor(r.longParam("doctorId", -1)));
            }
        });
        server.on("doctor/checkSignStatus", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = viewer(r);
                Model.Doctor d = doctor(r.longParam("doctorId", -1));
                Model.Sign s = u == null ? null : store.activeSign(u.id, d.id);
                JsonObject o = new JsonObject();
                o.addProperty("status", s != null);
                o.addProperty("remainDays", s == null ? 0 : remainDays(s));
                return o;
            }
        });
        server.on("doctor/findAppraiseByDoctorId", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.Doctor d = doctor(r.longParam("doctorId", -1));
                long status = r.longParam("status", 0);
                int[] counts = new int[4];
                List<Model.DoctorAppraise> found = new ArrayList<Model.DoctorAppraise>();
                for (Model.DoctorAppraise a : newestFirst(store.doctorAppraises)) {
                    if (a.doctorId != d.id) {
                        continue;
                    }
                    counts[0]++;
                    counts[a.status]++;
                    if (status == 0 || a.status == status) {
                        found.add(a);
                    }
                }
                JsonArray list = new JsonArray();
                for (Model.DoctorAppraise a : page(found, r.page())) {
                    Model.User patient = store.user(a.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("headImage", patient == null ? "" : patient.image);
                    o.addProperty("patientName", patient == null ? "" : patient.name);
                    o.addProperty("status", a.status);
                    o.addProperty("appraiseTime", date(a.time));
                    o.addProperty("describes", a.describes);
                    list.add(o);
                }
                JsonObject o = new JsonObject();
                // count0 is all ratings (the "all" tab, status 0); count1..3 are per level.
                for (int i = 0; i < 4; i++) {
                    o.addProperty("count" + i, counts[i]);
                }
                o.add("appraises", list);
                return o;
            }
        });
        server.on("doctor/findDoctorsByLocation", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                final Model.User u = viewer(r);
                final double lat = parseDouble(r.param("latitude"));
                final double lng = parseDouble(r.param("longitude"));
                List<Model.Doctor> sorted = new ArrayList<Model.Doctor>(store.doctors);
                Collections.sort(sorted, new Comparator<Model.Doctor>() {
                    @Override
                    public int compare(Model.Doctor a, Model.Doctor b) {
                        return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                    }
                });
                JsonArray a = new JsonArray();
                for (Model.Doctor d : page(sorted, r.page())) {
                    boolean signed = u != null && store.activeSign(u.id, d.id) != null;
                    JsonObject o = new JsonObject();
                    o.addProperty("doctorId", d.id);
                    o.addProperty("doctorName", d.realname);
                    o.addProperty("doctorImage", d.headImage);
                    o.addProperty("doctorType", d.doctorType);
                    o.addProperty("skill", d.skill);
                    o.addProperty("department", d.department);
                    o.addProperty("hospitalId", d.hospitalDetail.id);
                    o.addProperty("hospitalName", d.hospital);
                    o.addProperty("doctorProfession", d.profession);
                    o.addProperty("friendStatus", signed);
                    o.addProperty("signStatus", signed);
                    o.addProperty("hxAccount", d.hxAccount);
                    o.addProperty("distance", (int) Math.round(distance(d, lat, lng)));
                    o.addProperty("latitude", parseDouble(d.hospitalDetail.latitude));
                    o.addProperty("longitude", parseDouble(d.hospitalDetail.longitude));
                    a.add(o);
                }
                return a;
            }
        });
        server.on("doctor/findSignConditionByDoctorId", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                return tree(doctor(r.longParam("doctorId", -1)).signChoices);
            }
        });
        server.on("user/signDoctor", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                Model.SignChoice choice = choice(Request.number(json, "signChoiceId", "choiceId", "signchoiceid", "id"));
                if (choice == null) {
                    throw new BackendServer.Fail("unknownError");
                }
                Model.Doctor d = store.doctor(choice.doctorId);
                if (store.activeSign(u.id, d.id) != null) {
                    throw new BackendServer.Fail("duplicate_sign");
                }
                if (u.gold < choice.gold) {
                    throw new BackendServer.Fail("gold_not_enough");
                }
                u.gold -= choice.gold;
                d.coin += choice.gold;
                d.signAmount++;
                Model.Sign s = new Model.Sign();
                s.id = store.newId();
                s.userId = u.id;
                s.doctorId = d.id;
                s.choiceId = choice.id;
                s.start = System.currentTimeMillis();
                Calendar end = Calendar.getInstance();
                end.setTimeInMillis(s.start);
                end.add(Calendar.MONTH, choice.period);
                s.end = end.getTimeInMillis();
                s.patientName = Request.text(json, "patientName", "name", "realName");
                s.patientPhone = Request.text(json, "patientPhone", "phone", "telephone");
                store.signs.add(s);
                store.trade(u, "gold", false, choice.gold, "signDoctor", "签约" + d.realname + "医生" + choice.period + "个月");
                store.notify(u.id, "签约成功", "您已与" + d.realname + "医生签约，有效期至" + date(s.end));
                return text("");
            }
        });
        server.on("user/getSignDoctor", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                List<Model.Sign> active = new ArrayList<Model.Sign>();
                long now = System.currentTimeMillis();
                for (Model.Sign s : newestFirst(store.signs)) {
                    if (s.userId == u.id && s.end > now) {
                        active.add(s);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.Sign s : page(active, r.page())) {
                    Model.Doctor d = store.doctor(s.doctorId);
                    JsonObject o = new JsonObject();
                    o.addProperty("realname", d.realname);
                    o.addProperty("department", d.department);
                    o.addProperty("doctorId", d.id);
                    o.addProperty("remainDays", remainDays(s));
                    o.addProperty("hxAccount", d.hxAccount);
                    o.addProperty("headImage", d.headImage);
                    o.addProperty("hospital", d.hospital);
                    o.addProperty("profession", d.profession);
                    a.add(o);
                }
                return a;
            }
        });
        server.on("doctor/findCustomerByHxAccount", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                String hx = r.param("hxAccount");
                JsonObject o = new JsonObject();
                Model.Doctor d = store.doctorByHx(hx);
                Model.User p = store.userByHx(hx);
                if (d != null) {
                    o.addProperty("customerId", d.id);
                    o.addProperty("type", "doctor");
                    o.addProperty("headImage", d.headImage);
                    o.addProperty("realname", d.realname);
                } else if (p != null) {
                    o.addProperty("customerId", p.id);
                    o.addProperty("type", "patient");
                    o.addProperty("headImage", p.image);
                    o.addProperty("realname", p.name);
                } else {
                    throw new BackendServer.Fail("userIsNotFound");
                }
                return o;
            }
        });
        server.on("user/doctorAppraise", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonObject json = r.json("json");
                Model.Doctor d = doctor(Request.number(json, "a"));
                int level = (int) Request.number(json, "c");
                if (level < 1 || level > 3) {
                    throw new BackendServer.Fail("unknownError");
                }
                Model.DoctorAppraise a = new Model.DoctorAppraise();
                a.id = store.newId();
                a.doctorId = d.id;
                a.userId = u.id;
                a.status = level;
                a.describes = Request.text(json, "b");
                a.time = System.currentTimeMillis();
                store.doctorAppraises.add(a);
                int all = 0;
                int good = 0;
                for (Model.DoctorAppraise x : store.doctorAppraises) {
                    if (x.doctorId == d.id) {
                        all++;
                        good += x.status >= 2 ? 1 : 0;
                    }
                }
                d.applauseRate = Math.round(100f * good / all);
                return text("");
            }
        });
        server.on("user/rewardDoctor", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Doctor d = doctor(r.longParam("doctorId", -1));
                long gold = r.longParam("gold", 0);
                if (gold <= 0) {
                    throw new BackendServer.Fail("unknownError");
                }
                if (u.gold < gold) {
                    throw new BackendServer.Fail("goldNotEnough");
                }
                u.gold -= gold;
                d.coin += gold;
                store.trade(u, "gold", false, gold, "rewardDoctor", "答谢" + d.realname + "医生");
                return text("");
            }
        });
        server.on("doctor/imUser/createMark", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                String hx = r.param("hxAccount");
                Model.Mark mark = null;
                for (Model.Mark m : store.marks) {
                    if (m.ownerId == u.id && m.hxAccount.equals(hx)) {
                        mark = m;
                    }
                }
                if (mark == null) {
                    mark = new Model.Mark();
                    mark.ownerId = u.id;
                    mark.hxAccount = hx;
                    store.marks.add(mark);
                }
                mark.markContent = r.param("markContent");
                return text("");
            }
        });
        server.on("reExamination/getReExamDoctors", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                JsonArray a = new JsonArray();
                for (Model.Record rec : recordsOf(u.id)) {
                    Set<Integer> doctorIds = new LinkedHashSet<Integer>();
                    for (Model.ReExam x : store.reExams) {
                        if (x.recordId == rec.id) {
                            doctorIds.add(x.doctorId);
                        }
                    }
                    for (Model.Sign s : store.signs) {
                        if (s.userId == u.id && s.end > System.currentTimeMillis()) {
                            doctorIds.add(s.doctorId);
                        }
                    }
                    JsonArray list = new JsonArray();
                    int rank = 1;
                    for (int id : doctorIds) {
                        Model.Doctor d = store.doctor(id);
                        JsonObject o = new JsonObject();
                        o.addProperty("department", d.department);
                        o.addProperty("status", reExamined(rec.id, id) ? 1 : 0);
                        o.addProperty("hospital", d.hospital);
                        o.addProperty("headImage", d.headImage);
                        o.addProperty("rank", rank++);
                        o.addProperty("hxAccount", d.hxAccount);
                        o.addProperty("realname", d.realname);
                        o.addProperty("doctorId", d.id);
                        o.addProperty("pay", fee(d));
                        list.add(o);
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("recordName", rec.name);
                    o.addProperty("recordId", rec.id);
                    o.add("list", list);
                    a.add(o);
                }
                return a;
            }
        });
        server.on("reExamination/startReExam", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                Model.Record rec = ownRecord(u, r.longParam("recordId", -1));
                Model.Doctor d = store.doctor(r.longParam("doctorId", -1));
                if (d == null) {
                    throw new BackendServer.Fail("医生不存在");
                }
                int fee = fee(d);
                if (u.gold < fee) {
                    throw new BackendServer.Fail("医票不足，请先充值");
                }
                u.gold -= fee;
                d.coin += fee;
                Model.ReExam x = new Model.ReExam();
                x.id = store.newId();
                x.userId = u.id;
                x.recordId = rec.id;
                x.doctorId = d.id;
                x.pay = fee;
                x.createTime = System.currentTimeMillis();
                store.reExams.add(x);
                store.trade(u, "gold", false, fee, "reExam", "在线复诊：" + d.realname + "医生");
                store.notify(u.id, "复诊开始", "您的病例《" + rec.name + "》已向" + d.realname + "医生发起在线复诊");
                return text("");
            }
        });
        server.on("reExamination/getReExamRecord", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                List<Model.ReExam> mine = new ArrayList<Model.ReExam>();
                for (Model.ReExam x : newestFirst(store.reExams)) {
                    if (x.userId == u.id) {
                        mine.add(x);
                    }
                }
                JsonArray a = new JsonArray();
                for (Model.ReExam x : page(mine, r.page())) {
                    Model.Doctor d = store.doctor(x.doctorId);
                    Model.Record rec = store.record(x.recordId);
                    JsonObject o = new JsonObject();
                    o.addProperty("patientName", u.name);
                    o.addProperty("doctorName", d == null ? "" : d.realname);
                    o.addProperty("diseaseName", rec == null ? "" : rec.name);
                    o.addProperty("createTime", x.createTime);
                    a.add(o);
                }
                return a;
            }
        });
        server.on("user/transfer/getTranRecordPatient", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) throws BackendServer.Fail {
                Model.User u = user(r);
                List<Model.Transfer> mine = new ArrayList<Model.Transfer>();
                for (Model.Transfer t : store.transfers) {
                    if (u.phone.length() > 0 && t.phone.equals(u.phone)) {
                        mine.add(t);
                    }
                }
                Collections.sort(mine, new Comparator<Model.Transfer>() {
                    @Override
                    public int compare(Model.Transfer a, Model.Transfer b) {
                        return Long.compare(b.createTime, a.createTime);
                    }
                });
                JsonArray a = new JsonArray();
                for (Model.Transfer t : page(mine, r.page())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("recomDoctorName", t.recomDoctorName);
                    o.addProperty("acceptDoctorName", t.acceptDoctorName);
                    o.addProperty("patientName", u.name);
                    o.addProperty("createTime", t.createTime);
                    a.add(o);
                }
                return a;
            }
        });
        server.on("doctor/common/getDepartments", new BackendServer.Endpoint() {
            @Override
            public JsonElement handle(Request r) {
                return store.departments.deepCopy();
            }
        });
    }

    private Model.Doctor doctor(long id) throws BackendServer.Fail {
        Model.Doctor d = store.doctor(id);
        if (d == null) {
            throw new BackendServer.Fail("unknownError");
        }
        return d;
    }

    /** DoctorDetail.DetailBean, without the chat password and the server's own settings. */
    private static JsonObject doctorJson(Model.Doctor d) {
        JsonObject o = tree(d).getAsJsonObject();
        o.remove("hxPassword");
        o.remove("signChoices");
        o.remove("reExamPay");
        return o;
    }

    private Model.SignChoice choice(long id) {
        for (Model.Doctor d : store.doctors) {
            for (Model.SignChoice c : d.signChoices) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    private int fee(Model.Doctor d) {
        return d.reExamPay > 0 ? d.reExamPay : store.reExamPay;
    }

    private boolean reExamined(long recordId, int doctorId) {
        for (Model.ReExam x : store.reExams) {
            if (x.recordId == recordId && x.doctorId == doctorId) {
                return true;
            }
        }
        return false;
    }

    private static int remainDays(Model.Sign s) {
        return (int) Math.max(0, (s.end - System.currentTimeMillis() + DAY - 1) / DAY);
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Metres from a point to the doctor's hospital (haversine). */
    private static double distance(Model.Doctor d, double lat, double lng) {
        double lat2 = parseDouble(d.hospitalDetail.latitude);
        double lng2 = parseDouble(d.hospitalDetail.longitude);
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
