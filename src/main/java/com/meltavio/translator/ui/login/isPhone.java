/*
 * Static validators that each return an IsOk pair: a flag plus, on failure, the message to show,
 * or an empty message on success. Null and empty input are checked before any pattern, so none of
 * them throws for null.
 */
package com.meltavio.translator.ui.login;

/**
 * 手机号、密码、邮箱的格式检查；不通过时 getMes() 是给用户看的提示。
 */
public class isPhone {

    public static class IsOk {
        private final boolean ok;
        private final String mes;

        public IsOk(boolean ok, String mes) {
            this.ok = ok;
            this.mes = mes;
        }

        public boolean isok() {
            return ok;
        }

        public String getMes() {
            return mes;
        }
    }

    /** 手机号：6-11 位数字（区号另选） */
    public static IsOk isPhone(String phone) {
        if (phone == null || phone.length() == 0) {
            return new IsOk(false, "请输入手机号码");
        }
        // matches needs the whole string to match, so 12345678 passes while 12345 (five digits)
        // and +8612345 fail.
        if (!phone.matches("[0-9]{6,11}")) {
            return new IsOk(false, "请输入正确的手机号码");
        }
        return new IsOk(true, "");
    }

    /** 密码：6-16 位，不含空格 */
    public static IsOk isPwd(String pwd) {
        if (pwd == null || pwd.length() == 0) {
            return new IsOk(false, "请输入密码");
        }
        // \S+ rejects any whitespace, so "abc def1" fails even though its length of 8 is in range.
        if (pwd.length() < 6 || pwd.length() > 16 || !pwd.matches("\\S+")) {
            return new IsOk(false, "密码为6-16位字母、数字或符号，不含空格");
        }
        return new IsOk(true, "");
    }

    public static IsOk isEmail(String email) {
        if (email == null || !email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}")) {
            return new IsOk(false, "请输入正确的邮箱地址");
        }
        return new IsOk(true, "");
    }
}
