/*
 * Sends one HTML message in UTF-8 to a single recipient through JavaMail, using a session built
 * from the server string.
 */
package com.zenravia.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends an HTML mail through an SMTP server, given as "host" or "host:port".
 */
public class PostMail {

    public void postMail(String inRecipient, String inSubject, String inMessage, String inFrom, String inSMTPServer) throws Exception {
        Properties properties = new Properties();
        // The last colon splits host from port, so "smtphost:2525" sets host "smtphost" and port
        // "2525". With no colon only the host is set, and a trailing colon sets an empty port.
        int colon = inSMTPServer.lastIndexOf(':');
        if (colon < 0) {
            properties.put("mail.smtp.host", inSMTPServer);
        } else {
            properties.put("mail.smtp.host", inSMTPServer.substring(0, colon));
            properties.put("mail.smtp.port", inSMTPServer.substring(colon + 1));
        }
        Session session = Session.getInstance(properties);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(inFrom));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(inRecipient));
        message.setSubject(inSubject);
        message.setContent(inMessage, "text/html; charset=UTF-8");
        Transport.send(message);
    }
}
