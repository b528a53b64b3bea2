/*
 * Builds mail descriptions with a fixed SMTP host and port, plus credentials and addresses fetched
 * from JniTool, then hands each one to a new MailSender on a new thread so the network send never
 * blocks the caller. The three public senders differ only in what goes out: a file attachment,
 * HTML with an attached JSON string, or HTML alone.
 */
package com.meltavio.translator.email;

import android.support.annotation.NonNull;

import com.meltavio.translator.app.JniTool;
import com.meltavio.translator.app.MyApplication;

import java.io.File;

/*********
 *  发信
 */
public class SendMailUtil {
    /****
     *
     * @param file 附件
     * 发送邮件
     */
    public static void send(final File file ,final String title, final String mes){
        final MailInfo mailInfo = creatMail(title,mes);
        final MailSender sender =new MailSender();
        // Sending runs on a separate thread and returns nothing, so the caller never learns
        // whether the mail went out or failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendFileMail(mailInfo,file);//发送带附件的邮件
            }
        }).start();
    }

    /****
     * 发送邮件 附件是Html
     */
    public static void sendHtmlAddJson(final String title, final String mes, final String json){
        final MailInfo mailInfo = creatMail(title,mes);
        // The JSON is set after creatMail, so every other field comes from the shared builder and
        // only this one is added.
        mailInfo.setJson(json);
        final MailSender sender =new MailSender();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendHtmlMail(mailInfo);//发送html格式
            }
        }).start();
    }
    /****
     *发送邮件 附件是Html
     */
    public static void send(final String title, final String mes){
        final MailInfo mailInfo = creatMail(title,mes);
        final MailSender sender =new MailSender();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sender.sendHtmlMail(mailInfo);//发送html格式
            }
        }).start();
    }

    @NonNull
    public static MailInfo creatMail(String title,String mes) {
        final MailInfo mailInfo = new MailInfo();
        mailInfo.setMailServerHost(HOST);
        mailInfo.setMailServerPort(PORT);
        mailInfo.setValidate(true);
        JniTool mAes = new JniTool();
        mailInfo.setUserName(mAes.getEmailAddress(MyApplication.getInstance()));    // 你的邮箱地址
        mailInfo.setPassword(mAes.getEmailPassword(MyApplication.getInstance()));// 您的邮箱密码
        mailInfo.setFromAddress(mAes.getEmailAddress(MyApplication.getInstance()));   // 发送的邮箱
        mailInfo.setToAddress(mAes.getEmailToAddress(MyApplication.getInstance()));  // 发到哪个邮件去
        // Prefixing with an empty string turns a null title or message into the text "null"
        // instead of leaving the field null.
        mailInfo.setSubject("" + title);             // 邮件主题
        mailInfo.setContent("" + mes);//邮件文本
        return mailInfo;
    }

    private static  final String HOST="smtp.qq.com";//邮件服务器
    /**
     * Port 587 is the standard SMTP submission port.
     */
    private static  final String PORT="587";//邮件端口

}
