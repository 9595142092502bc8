/*
 * Builds a multipart MIME message from the stored fields, a UTF-8 text part plus an optional file
 * part, and delivers it over authenticated SMTP. setAddress and setAffix only store values, and
 * the attachment settings stay on the object for every later send. All the work and every failure
 * happen inside send, which reports failures only as false.
 */
package cn.elnenix.mtnav.application;

import java.io.File;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Sends one mail through an SMTP server with JavaMail: set the addresses and subject, optionally
 * an attachment, then send the body text.
 */
public class MailUtils {
	private String from;
	private String to;
	private String subject;
	private String affixPath;
	private String affixName;

	public void setAddress(String from, String to, String subject) {
		this.from = from;
		this.to = to;
		this.subject = subject;
	}

	/**
	 * The file is attached under the given name when the mail is sent, if it exists then;
	 * otherwise the mail goes without it.
	 */
	public void setAffix(String path, String name) {
		this.affixPath = path;
		this.affixName = name;
	}

	/**
	 * @param host the SMTP server, "host" or "host:port" (port 25 when none is given)
	 * @return true when the server accepted the mail
	 */
	public boolean send(String host, String user, String password, String body) {
		Properties props = new Properties();
		// A colon after the first character splits off the port, so "host:587" sets the port
		// property to "587" and keeps "host" for both the host property and connect.
		int colon = host.lastIndexOf(':');
		if (colon > 0) {
			props.put("mail.smtp.port", host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		props.put("mail.smtp.host", host);
		// The server requires authentication, so the user and password are passed to connect.
		props.put("mail.smtp.auth", "true");
		Session session = Session.getInstance(props);
		Transport transport = null;
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
			message.setSubject(subject, "UTF-8");

			Multipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8");
			multipart.addBodyPart(text);
			if (affixPath != null && new File(affixPath).isFile()) {
				MimeBodyPart affix = new MimeBodyPart();
				affix.setDataHandler(new DataHandler(new FileDataSource(affixPath)));
				// Base64 encoded-word encoding keeps a non-ASCII attachment name intact in the
				// header.
				affix.setFileName(MimeUtility.encodeText(affixName, "UTF-8", "B"));
				multipart.addBodyPart(affix);
			}
			message.setContent(multipart);
			// Updates headers such as the content type from the multipart before sending.
			message.saveChanges();

			transport = session.getTransport("smtp");
			transport.connect(host, user, password);
			// The message goes only to the single To recipient set above.
			transport.sendMessage(message, message.getAllRecipients());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
