/*
 * Holds one server reply as DataBack builds it: an int status, a Msg pair of result code and text,
 * and the payload as an Object. DataBack compares the status with 1 to choose between onSuccess
 * and onFile. All getters on the Msg side hide nulls, so handlers can read codes and texts without
 * checks.
 */
package com.meltavio.translator.http;

/**
 * 服务器返回的数据外壳：{"status":1|0, "msg":{"r":"<code>","m":"<text>"}, "data":<any>}。
 * status 1 means success. data holds the JSON text of the "data" value (a JSON string value is
 * kept as its plain text), or null when it is missing or null. For MyHttpUtils.post3 and get the
 * whole response body is held in data instead.
 */
public class DataBase {
    private int status;
    private Msg msg;
    private Object data;

    /**
     * status defaults to 0, which DataBack treats as failure.
     */
    public DataBase() {
    }

    public DataBase(int status, Msg msg, Object data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Never null: a reply without "msg" gives an empty Msg, so getMsg().getR() is safe.
     */
    public Msg getMsg() {
        if (msg == null) {
            // Created once and then kept, so later calls return the same Msg and values set on it
            // remain.
            msg = new Msg();
        }
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Uses getMsg, so printing also attaches an empty Msg if none was set.
        return "DataBase{" +
                "status=" + status +
                ", msg=" + getMsg() +
                ", data=" + data +
                '}';
    }

    /**
     * r: 结果码，例如 "5009"；m: 给用户看的提示文字。
     */
    public static class Msg {
        private String r;
        private String m;

        public Msg() {
        }

        public Msg(String r, String m) {
            this.r = r;
            this.m = m;
        }

        public String getR() {
            // Null becomes "", so a check such as getR().equals("5009") never throws.
            return (r == null) ? "" : r;
        }

        public void setR(String r) {
            this.r = r;
        }

        public String getM() {
            return (m == null) ? "" : m;
        }

        public void setM(String m) {
            this.m = m;
        }

        @Override
        public String toString() {
            // Prints the raw fields, so an unset value shows as null here even though getR and
            // getM return "".
            return "Msg{" +
                    "r='" + r + '\'' +
                    ", m='" + m + '\'' +
                    '}';
        }
    }
}
