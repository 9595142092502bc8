/*
 * Drives an app self-update through AutoUpgrade and shows its progress in a status-bar
 * notification. The constructor registers the IDownload callbacks, sets the update info, save
 * path, auto-install and show flags, then calls start. Only the 升级 button starts the task and
 * creates notifi, which the progress and finish callbacks reuse, so they need that click to have
 * come first. On success the notification becomes a launcher for installing the saved APK.
 */
package cn.elnenix.mtnav.autoupdate;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 软件自动更新，下载进度显示在通知栏
 */
public class ApkUpdate {
    private static final int NOTIFY_UPGRADE_ID=1;
    private AutoUpgrade autoUpgrade;
    private Context context;
    private NotificationManager notifyMgr;
    private Notification notifi;

    public ApkUpdate(final Context context, boolean show) {
        this.context=context;
        notifyMgr=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        autoUpgrade=new AutoUpgrade(context);
        autoUpgrade.setDownload(new IDownload(){
            @Override
            public void onPreDownload(String... params) {
                // The dialog text is the features string from the UpdateObject; 取消 closes it
                // without calling startTask, so notifi stays null.
                new AlertDialog.Builder(context).setTitle("自动更新")
                .setMessage(autoUpgrade.getUo().getFeatures())
                .setPositiveButton("升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        autoUpgrade.startTask();
                        notifi = new Notification(R.drawable.rs_logo,"升级",System.currentTimeMillis());
                        notifi.contentView=new RemoteViews(context.getPackageName(),R.layout.app_notify_upgrade);
                        //设置显示文本
                        String filePath = autoUpgrade.getUo().getApkUrl().trim();
                        // Keeps only the text after the last slash, so dir/app.apk shows as
                        // app.apk; with no slash lastIndexOf gives -1 and the whole URL stays.
                        filePath = filePath.substring(filePath.lastIndexOf("/")+1);
                        notifi.contentView.setTextViewText(R.id.textView1,filePath);
                        //点击状态栏图标不做处理
                        Intent intent=new Intent();
                        notifi.contentIntent=PendingIntent.getActivity(context, 0, intent, 0);
                        // FLAG_AUTO_CANCEL removes the notification when tapped, which matters
                        // once the finish callback turns it into the installer launcher.
                        notifi.flags|=Notification.FLAG_AUTO_CANCEL;
                        notifyMgr.notify(NOTIFY_UPGRADE_ID, notifi);
                    }
                })
                .setNegativeButton("取消", null)
                .create().show();
            }

            @Override
            public void onUpdateDownload(Integer... progress) {
                // progress holds the current value, then the total, and the total must be nonzero.
                // With curr 512 and max 2048 the text shows 512*100/2048 = 25%; multiplying first
                // keeps small ratios from rounding to 0.
                int curr = progress[0];
                int max = progress[1];
                notifi.contentView.setProgressBar(R.id.progressBar1, max, curr, false);
                //设置显示文本
                String filePath = autoUpgrade.getUo().getApkUrl().trim();
                filePath = filePath.substring(filePath.lastIndexOf("/")+1);
                notifi.contentView.setTextViewText(R.id.textView1,filePath+" "+curr*100/max+"%");
                // Posting again under the same NOTIFY_UPGRADE_ID updates the existing notification
                // instead of adding another.
                notifyMgr.notify(NOTIFY_UPGRADE_ID, notifi);
            }

            @Override
            public void onPostDownload(boolean status) {
                if(status){
                    Toast.makeText(context, "新程序下载成功.", Toast.LENGTH_LONG).show();
                    notifi.contentView.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
                    //设置显示文本
                    String filePath = autoUpgrade.getUo().getApkUrl().trim();
                    filePath = filePath.substring(filePath.lastIndexOf("/")+1);
                    notifi.contentView.setTextViewText(R.id.textView1,"导航系统下载完成，点击开始安装");
                    
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri uri=Uri.fromFile(new File(autoUpgrade.getSavePath()));
                    // This MIME type makes ACTION_VIEW open the package installer on the
                    // downloaded file.
                    i.setDataAndType(uri,"application/vnd.android.package-archive");
                    notifi.contentIntent=PendingIntent.getActivity(context, 0, i, 0);
                    notifyMgr.notify(NOTIFY_UPGRADE_ID, notifi);
                    // The constructor sets autoInstall true, so unless that is changed, this
                    // removes the notification and starts the installer at once.
                    if(autoUpgrade.isAutoInstall()){
                        notifyMgr.cancel(NOTIFY_UPGRADE_ID);
                        context.startActivity(i);
                    }else{
                        Toast.makeText(context, "新版本下载完成，请点击通知安装", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context, "下载失败，请重新下载！", Toast.LENGTH_LONG).show();
                }
            }
        });
        autoUpgrade.setUo(new UpdateObject(context));
        autoUpgrade.setSavePath(Constants.CHART_SAVE_PATH+"apk/tmp.apk");
        autoUpgrade.setAutoInstall(true);
        autoUpgrade.setShow(show);
        autoUpgrade.start();
    }

    /**
     * Runs the chmod program through Runtime.exec, for example chmod("644", path). It does not
     * wait for the process, and an IOException from starting it is only printed.
     */
    public static void chmod(String permissions, String path) {
        try {
            String command = "chmod " + permissions + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
