package com.qualezo.bean;

/**
 * Answer of login, register and changePwd: the signed-in user and the token. The whole document
 * is also kept under the "allInfo" preference and parsed again from there.
 */
public class UserInfo {

    private DetailBean detail;

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {

        /**
         * The token is kept as whatever JSON value the server sends; callers store it with
         * gson.toJson, so a string token is stored with its quotes.
         */
        private UserBean user;
        private Object token;

        public UserBean getUser() {
            return user;
        }

        public Object getToken() {
            return token;
        }

        /**
         * The user's account. UserInfoActivity sends the whole bean back as JSON after an edit,
         * so every field here is also a key the server reads. birthday is in milliseconds.
         */
        public static class UserBean {

            private long id;
            private long gold;
            private long coin;
            private double income;
            private String inviteCode;
            private String image;
            private String name;
            private String sex;
            private String phone;
            private String account;
            private String hxAccount;
            private String hxPassword;
            private long birthday;

            public long getId() {
                return id;
            }

            public long getGold() {
                return gold;
            }

            public long getCoin() {
                return coin;
            }

            public double getIncome() {
                return income;
            }

            public String getInviteCode() {
                return inviteCode;
            }

            public String getImage() {
                return image;
            }

            public String getName() {
                return name;
            }

            public String getSex() {
                return sex;
            }

            public String getPhone() {
                return phone;
            }

            public String getAccount() {
                return account;
            }

            public String getHxAccount() {
                return hxAccount;
            }

            public String getHxPassword() {
                return hxPassword;
            }

            public long getBirthday() {
                return birthday;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setBirthday(long birthday) {
                this.birthday = birthday;
            }
        }
    }
}
