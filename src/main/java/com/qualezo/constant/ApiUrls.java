/*
 * Gathers full endpoint addresses so screens build no URLs themselves. Each is a complete https
 * address on port 8443 under /app/. When the qualezo.server property is set, MyApplication's
 * interceptor replaces their scheme, host and port but keeps their paths.
 */
package com.qualezo.constant;

/**
 * Backend addresses shared by several screens. All are POST endpoints.
 */
public class ApiUrls {

    public static final String shareRecordUrl = "https://api.example:8443/app/record/shareRecord.do";
    public static final String cancelSharedUrl = "https://api.example:8443/app/record/cancelShared.do";
    public static final String findDoctorByIdUrl = "https://api.example:8443/app/doctor/findDoctorById.do";
    public static final String findAppraiseByDoctorIdUrl = "https://api.example:8443/app/doctor/findAppraiseByDoctorId.do";
    public static final String findDoctorsByLocationUrl = "https://api.example:8443/app/doctor/findDoctorsByLocation.do";
    public static final String categoryDetailUrl = "https://api.example:8443/app/diseaseCategory/categoryDetail.do";
    public static final String verifyCodeUrl = "https://api.example:8443/app/user/verifyCode.do";
}
