/*
 * Mutable holder of everything one mail needs; it is filled through setters and read by
 * MailSender. getProperties turns the server settings into JavaMail session properties, and the
 * login values are used only when validate is true.
 */
package com.meltavio.translator.email;

import java.util.Properties;

/*********
 *  一封邮件的信息：SMTP 服务器、登录、收发地址、主题、正文、JSON 附件
 */
public class MailInfo {
    private String mailServerHost;
    /**
     * Kept as text; getProperties compares it with "587" exactly, so a value such as "587 " does
     * not turn on STARTTLS.
     */
    private String mailServerPort = "25";
    /**
     * False by default: no SMTP login is attempted, and userName and password are not used.
     */
    private boolean validate = false;
    private String userName;
    private String password;
    private String fromAddress;
    private String toAddress;
    private String subject;
    private String content;
    private String json;

    /**
     * SMTP properties of the session. Port 587 is the submission port, so STARTTLS is switched on
     * and required there (the password is never sent in clear text). Connect and read time out
     * after 15 s, like the app's HTTP requests.
     */
    public Properties getProperties() {
        Properties p = new Properties();
        // Properties is a Hashtable, which does not accept null values; joining with "" avoids
        // that, but an unset host becomes the text "null".
        p.put("mail.smtp.host", "" + mailServerHost);
        p.put("mail.smtp.port", "" + mailServerPort);
        // With auth set to false, the server is used without logging in, even if a user name is
        // set.
        p.put("mail.smtp.auth", validate ? "true" : "false");
        // Example: port 25, the default, adds no STARTTLS keys, while port 587 adds both.
        if ("587".equals(mailServerPort)) {
            p.put("mail.smtp.starttls.enable", "true");
            p.put("mail.smtp.starttls.required", "true");
        }
        // The values are in milliseconds; without them a server that never answers could block the
        // sending thread with no time limit.
        p.put("mail.smtp.connectiontimeout", "15000");
        p.put("mail.smtp.timeout", "15000");
        return p;
    }

    public String getMailServerHost() {
        return mailServerHost;
    }

    public void setMailServerHost(String mailServerHost) {
        this.mailServerHost = mailServerHost;
    }

    public String getMailServerPort() {
        return mailServerPort;
    }

    public void setMailServerPort(String mailServerPort) {
        this.mailServerPort = mailServerPort;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
