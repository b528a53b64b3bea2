/*
 * Builds a MimeMessage from a MailInfo and sends it over SMTP with JavaMail. Both public methods
 * use createMessage for the session, addresses, subject and date, and htmlPart for the HTML body;
 * they then add their attachment and call Transport.send. Every failure, from a bad address to a
 * refused login, is caught and returned as false. Sending blocks until the server answers or the
 * 15 s timeouts in MailInfo run out, so callers must run it off the Android main thread, where the
 * network access would throw and also end as false.
 */
package com.meltavio.translator.email;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Date;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/*********
 *  发信（JavaMail，SMTP）。方法在调用线程上发送，返回是否成功；失败只打印。
 */
public class MailSender {

    /**
     * This is the name the receiver sees for the JSON attachment; the content type set below does
     * not depend on it.
     */
    private static final String JSON_FILE_NAME = "error.json";

    /**
     * HTML mail: the content is the HTML body. When the MailInfo carries a non-empty JSON text it
     * goes along as the attachment error.json.
     */
    public boolean sendHtmlMail(MailInfo mailInfo) {
        try {
            MimeMessage message = createMessage(mailInfo);
            String json = mailInfo.getJson();
            // Null or empty JSON gives a single-part HTML mail rather than a multipart with an
            // empty attachment.
            if (json == null || json.length() == 0) {
                message.setContent("" + mailInfo.getContent(), "text/html; charset=utf-8");
            } else {
                // The HTML part is added first and the JSON part second.
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(htmlPart(mailInfo));
                MimeBodyPart jsonPart = new MimeBodyPart();
                // The JSON is turned into UTF-8 bytes so that the bytes match the charset named in
                // the content type, which keeps non-ASCII text readable.
                jsonPart.setDataHandler(new DataHandler(new ByteArrayDataSource(
                        json.getBytes(Charset.forName("UTF-8")), "application/json; charset=utf-8")));
                jsonPart.setFileName(JSON_FILE_NAME);
                multipart.addBodyPart(jsonPart);
                message.setContent(multipart);
            }
            // Transport.send connects, sends and closes in one call, using the session built in
            // createMessage.
            Transport.send(message);
            return true;
        } catch (Exception e) {
            // The stack trace is only printed, so callers learn of a failure only through the
            // false result.
            e.printStackTrace();
            return false;
        }
    }

    /** HTML mail with the file as attachment. */
    public boolean sendFileMail(MailInfo mailInfo, File file) {
        try {
            MimeMessage message = createMessage(mailInfo);
            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(htmlPart(mailInfo));
            // A null file, a missing file or a directory is skipped, and the mail still goes out
            // with only the HTML part.
            if (file != null && file.isFile()) {
                MimeBodyPart filePart = new MimeBodyPart();
                filePart.setDataHandler(new DataHandler(new FileDataSource(file)));
                // The attachment keeps the file's own name, for example log.txt.
                filePart.setFileName(file.getName());
                multipart.addBodyPart(filePart);
            }
            message.setContent(multipart);
            Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private MimeMessage createMessage(MailInfo mailInfo) throws MessagingException {
        Authenticator authenticator = null;
        // Without validate no Authenticator is passed, so the session never logs in.
        if (mailInfo.isValidate()) {
            authenticator = new MyAuthenticator(mailInfo.getUserName(), mailInfo.getPassword());
        }
        // getInstance builds a new Session for each mail, so changed MailInfo settings take effect
        // on the next send.
        Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
        MimeMessage message = new MimeMessage(session);
        // InternetAddress parses the address and throws on malformed input, which makes the
        // calling method return false.
        message.setFrom(new InternetAddress(mailInfo.getFromAddress()));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
        // Passing UTF-8 encodes a non-ASCII subject so that it can travel in the mail header.
        message.setSubject(mailInfo.getSubject(), "UTF-8");
        message.setSentDate(new Date());
        return message;
    }

    private MimeBodyPart htmlPart(MailInfo mailInfo) throws MessagingException {
        MimeBodyPart html = new MimeBodyPart();
        // A null content becomes the text "null" through the concatenation.
        html.setContent("" + mailInfo.getContent(), "text/html; charset=utf-8");
        return html;
    }

    /** 邮箱登录 */
    private static class MyAuthenticator extends Authenticator {
        /**
         * A static nested class, so it holds no reference to a MailSender.
         */
        private final String userName;
        private final String password;

        MyAuthenticator(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /**
         * JavaMail calls this when the server asks for a login, and it returns the same values
         * each time.
         */
        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(userName, password);
        }
    }
}
