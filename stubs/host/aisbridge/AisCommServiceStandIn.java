/*
 * Stand-in for the AIS receiver service: on a ship a separate program (a bridge to the AIS/GPS device) that the app
 * binds by the action Constants.AIS_SERVICE. It implements IAisCommServiceRemote (state, type, start, stop, speak);
 * while started it replays a recorded session (stubs/host/data/ais-track.txt) at its recorded pace and sends each
 * decoded report to the app as the broadcast Constants.AIS_INFO, MESS_TYPE GPS_SHIPINFO (own ship) or AIS_SHIPINFO
 * (targets), with the VesselDataDTO under MESSAGE. install() hands it to the app the way Robolectric supplies a bound
 * service. Starting prints the link kind ("AIS link: bluetooth" or "other"); speaking logs the text and prints it to
 * standard output as "speak: <text>".
 */
package aisbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import cn.elnenix.mtnav.aisService.IAisCommServiceRemote;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.util.Constants;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AisCommServiceStandIn extends IAisCommServiceRemote.Stub {
    public static final File TRACK = new File("stubs/host/data/ais-track.txt");
    private static final String TAG = "AisCommServiceStandIn";

    private final Context context;
    private final List<String[]> records = new ArrayList<String[]>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile int state = Constants.AIS_STATE_STOPPED;
    private volatile int type = Constants.AIS_TYPE_OTHER;
    private long startedAt;
    private int next;

    /** Binds this service to the action Constants.AIS_SERVICE for the app under Robolectric. */
    public static AisCommServiceStandIn install(Application app, File track) throws IOException {
        AisCommServiceStandIn service = new AisCommServiceStandIn(app, track);
        ShadowContextImplOldTarget.aisInstalledFor = app;
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(Constants.AIS_SERVICE),
                new ComponentName("aisbridge", AisCommServiceStandIn.class.getName()), service);
        return service;
    }

    public AisCommServiceStandIn(Context context, File track) throws IOException {
        this.context = context;
        for (String line : Files.readAllLines(track.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) records.add(line.split("\\$"));
        }
    }

    @Override
    public int AisCommState() {
        return state;
    }

    @Override
    public int AisCommType() {
        return type;
    }

    @Override
    public void startAisComm(String type) {
        try {
            this.type = Integer.parseInt(type.trim());
        } catch (RuntimeException e) {
            this.type = Constants.AIS_TYPE_OTHER;
        }
        System.out.println("AIS link: " + (this.type == Constants.AIS_TYPE_BLUETOOTH ? "bluetooth" : "other"));
        if (state == Constants.AIS_STATE_COMMING) return;
        state = Constants.AIS_STATE_COMMING;
        startedAt = android.os.SystemClock.uptimeMillis();
        next = 0;
        handler.post(replay);
    }

    @Override
    public void stopAisComm() {
        state = Constants.AIS_STATE_STOPPED;
        handler.removeCallbacks(replay);
    }

    @Override
    public boolean Speaking(String text) {
        Log.i(TAG, "speak: " + text);
        System.out.println("speak: " + text);
        return true;
    }

    /** Sends every record that is due, then waits for the next one; the session ends after the last record. */
    private final Runnable replay = new Runnable() {
        @Override
        public void run() {
            long elapsed = android.os.SystemClock.uptimeMillis() - startedAt;
            while (next < records.size() && Long.parseLong(records.get(next)[0]) * 1000 <= elapsed) {
                send(records.get(next++));
            }
            if (state == Constants.AIS_STATE_COMMING && next < records.size()) {
                handler.postAtTime(this, startedAt + Long.parseLong(records.get(next)[0]) * 1000);
            }
        }
    };

    private void send(String[] f) {
        boolean own = f[1].equals("VDO");
        VesselDataDTO vessel = new VesselDataDTO();
        vessel.setOwnShip(own);
        vessel.setMmsi(Integer.parseInt(f[3]));
        int message = Integer.parseInt(f[2]);
        vessel.setAisMessageType(message);
        if (message == 5) {
            vessel.setVesselName(f[4]);
            vessel.setCallSign(f[5]);
            vessel.setShipType(Integer.parseInt(f[6]));
            vessel.setDimensionToBow(Integer.parseInt(f[7]));
            vessel.setDimensionToPort(Integer.parseInt(f[9]));
            vessel.setDimensionToStarboard(Integer.parseInt(f[10]));
            vessel.setDimensionToStern(Integer.parseInt(f[8]));
            vessel.setDraught(Double.parseDouble(f[11]));
            vessel.setEtaMonth(Integer.parseInt(f[12]));
            vessel.setEtaDay(Integer.parseInt(f[13]));
            vessel.setEtaHour(Integer.parseInt(f[14]));
            vessel.setEtaMinute(Integer.parseInt(f[15]));
            vessel.setDestination(f[16]);
        } else {
            PositionReportDTO position = new PositionReportDTO();
            position.setAisMessageType(message);
            position.setMmsi(vessel.getMmsi());
            position.setLongitude(Double.parseDouble(f[4]));
            position.setLatitude(Double.parseDouble(f[5]));
            position.setCourseOverGround(Double.parseDouble(f[6]));
            position.setSpeedOverGround(Double.parseDouble(f[7]));
            position.setTrueHeading(Integer.parseInt(f[8]));
            position.setLastTime(System.currentTimeMillis());
            vessel.setPosition(position);
        }
        Intent intent = new Intent(Constants.AIS_INFO);
        intent.putExtra("MESS_TYPE", own && message != 5 ? Constants.MessageType.GPS_SHIPINFO : Constants.MessageType.AIS_SHIPINFO);
        intent.putExtra("MESSAGE", vessel);
        context.sendBroadcast(intent);
    }
}
