/*
 * Holds the views, date format and bitmap field for a message detail screen, and onCreate does
 * only the base Activity setup. loadImage runs an AsyncTask whose background step returns 1. Its
 * completion step, already on the main thread, posts IMG_LOAD_FINISH to a handler bound to the
 * main looper. That handler passes every message straight to the base Handler.
 */
package cn.elnenix.mtnav.xmppClient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class MessageInfoActivity extends Activity {

    /**
     * These three consecutive codes serve as Message.what values, so a handler can tell the load
     * states apart.
     */
    private static final int IMG_LOAD_START = 0x01F5;
    private static final int IMG_LOAD_ERROR = 0x01F6;
    private static final int IMG_LOAD_FINISH = 0x01F7;
    
    private ImageView imgView;
    private TextView tvType;
    private TextView tvMesTitle;
    private TextView tvContent;
    private TextView tvAcceptTime;
    private TextView tvCreateTime;
    private ProgressBar mMsgProgessBar;
    
    private Bitmap img;
    
    SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private Handler messageHandler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    
    public static final String[] strOfMesType = {"图片消息", "文字消息", "海事通告"};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    private void loadImage(){
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                
                // obtainMessage takes a Message from the shared pool instead of allocating a new
                // one each time.
                Message message = messageHandler
                        .obtainMessage(IMG_LOAD_FINISH);
                messageHandler.sendMessage(message);
            }
        }.execute();
    }
}
