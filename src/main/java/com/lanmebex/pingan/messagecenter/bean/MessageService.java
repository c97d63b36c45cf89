/*
 * Background service that, each time it is started, asks the server for the signed-in user's
 * unread messages on a worker thread. When any come back, it posts one notification summarising
 * them. onStart returns at once when no user id is stored; otherwise the thread parses the reply
 * with MessageHandler and hands the list to showNotice. Tapping the notification opens the message
 * center on tab index 1.
 */
package com.lanmebex.pingan.messagecenter.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanmebex.pingan.R;
import com.lanmebex.pingan.messagecenter.LanmeBexMessageCenterActivity;
import com.lanmebex.util.Configuration;
import com.lanmebex.util.LanmebexUtil;

import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 消息推送：首页每 10 分钟启动一次，向服务器要当前用户的未读私信，有则发通知，点通知打开消息中心的私信页
 */
public class MessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service only works through start requests.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		final String userid = LanmebexUtil.getUserID(this);
		// With no signed-in user there is nothing to ask for, so no thread is started.
		if ("".equals(userid)) {
			return;
		}
		// Network and parsing run off the main thread. Any failure is only printed, so no
		// notification appears.
		new Thread(new Runnable() {
			public void run() {
				try {
					SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
					XMLReader xr = sp.getXMLReader();
					MessageHandler handler = new MessageHandler();
					xr.setContentHandler(handler);
					xr.parse(new InputSource(new URL(Configuration.GET_NEW_MESSAGE_URL + "&userid=" + userid).openStream()));
					showNotice(handler.getList());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNotice(List<MessageBean> list) {
		// An empty list posts nothing and leaves any earlier notification in place.
		if (list.size() == 0) {
			return;
		}
		Intent intent = new Intent(this, LanmeBexMessageCenterActivity.class);
		intent.putExtra("TAB_INDEX", 1);
		// Required because the activity is started from a Service context, which has no task of
		// its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The first element supplies the sender and content. For example, 3 messages give the
		// count 3 followed by that first sender and content.
		MessageBean last = list.get(0);
		String text = "您有" + list.size() + "条新私信  " + last.getUn() + "：" + last.getC();
		// Posted under the fixed id R.string.new_message, so a newer notification replaces the
		// previous one.
		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.newmessage)
				.setTicker(text).setContentTitle(getString(R.string.new_message)).setContentText(text)
				.setContentIntent(pi).setAutoCancel(true).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(R.string.new_message, n);
	}

}
