/*
 * Shows the own ship's live position, speed and course, its static vessel data and two route
 * distances in a small navigation panel, and reports taps to the host activity. onAttach binds the
 * activity as the callback target, and onDetach restores a no-op target. onCreateView looks up
 * every text view, so setOwnShipInfo and setMileages must only be called after the view exists.
 * Speed and distance units come from the shared static NavAlarmParam.SPEED_UNIT, which a tap on
 * the speed text flips and saves to the default SharedPreferences under "SPEED_UNIT".
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.alarm.NavAlarmParam;

/**
 * 本船动态信息显示Fragment
 * @see Fragment
 */
public class OwnShipStateFragment extends Fragment {

    // 容器Activity必须实现这个接口
    public interface OnOwnShipInterface {
        public void OnNavClose();//关闭导航
        public void OnGotoOwnShip(PositionReportDTO pos);
    }

    /**
     * 默认的回调实现，不做任何动作
     */
    private static OnOwnShipInterface sDummyCallbacks = new OnOwnShipInterface() {
        @Override
        public void OnNavClose() {
        }

        @Override
        public void OnGotoOwnShip(PositionReportDTO pos) {

        }
    };

    /**
     * Starts as the no-op implementation, so a tap before attach or after detach calls empty
     * methods rather than a stale activity.
     */
    private OnOwnShipInterface mCallbacks = sDummyCallbacks;

    private View rootView;

    private TextView close_nav_btn;//关闭导航按钮
    private LinearLayout latlon_btn;//经纬度按钮
    private TextView latText, lonText, speedText, courseText;
    private LinearLayout navStateLayout;
    //本船的经纬度、航速、航向（来自AIS定位）信息
    private PositionReportDTO vesselPos;

    /**
     * 导航小面板，显示本船导航信息，提供关闭接口
     */
    public OwnShipStateFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnOwnShipInterface; any other activity makes attach
        // fail with ClassCastException.
        if (!(activity instanceof OnOwnShipInterface)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (OnOwnShipInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the no-op callbacks so the detached activity is no longer referenced or
        // called.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.ownship_state_fragment, container, false);

        // The close button gets a left-side remove icon; the other three drawable positions are
        // cleared with 0.
        close_nav_btn = (TextView) rootView.findViewById(R.id.closeNav_btn);
        close_nav_btn.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_action_remove, 0, 0, 0);
        latlon_btn = (LinearLayout) rootView.findViewById(R.id.latlon_btn);
        latText = (TextView) rootView.findViewById(R.id.lat_status);
        lonText = (TextView) rootView.findViewById(R.id.lon_status);
        speedText = (TextView) rootView.findViewById(R.id.speed_status);
        courseText = (TextView) rootView.findViewById(R.id.course_status);
        navStateLayout = (LinearLayout) rootView
                .findViewById(R.id.navState_Layout);

        close_nav_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.OnNavClose();
            }

        });

        // 跳转与切换
        speedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until setOwnShipInfo has stored a non-null position.
                if(vesselPos!=null) {
                    mCallbacks.OnGotoOwnShip(vesselPos);
                    // (x + 1) % 2 flips the unit between 0 and 1, for example 0 to 1 and 1 back to
                    // 0; the speed text keeps its old unit until setOwnShipInfo next runs.
                    NavAlarmParam.SPEED_UNIT = (NavAlarmParam.SPEED_UNIT + 1) % 2;
                    // The unit is written under "SPEED_UNIT" so the choice survives restarts, and
                    // commit writes it before returning.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(getActivity()).edit();
                    editor.putInt("SPEED_UNIT", NavAlarmParam.SPEED_UNIT);
                    editor.commit();
                }
            }
        });

        // 点击航向跳转到本船
        courseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(vesselPos!=null) {
                    mCallbacks.OnGotoOwnShip(vesselPos);
                }
            }
        });

        // 初始化船舶属性
        ownship_mmsi_info = (TextView) rootView.findViewById(R.id.ownship_mmsi_info);
        ownship_name_info = (TextView) rootView.findViewById(R.id.ownship_name_info);
        ownship_callsign_info = (TextView) rootView.findViewById(R.id.ownship_callsign_info);
        ownship_type_info = (TextView) rootView.findViewById(R.id.ownship_type_info);
        ownship_length_info = (TextView) rootView.findViewById(R.id.ownship_length_info);
        ownship_width_info = (TextView) rootView.findViewById(R.id.ownship_width_info);
        ownship_draught_info = (TextView)rootView.findViewById(R.id.ownship_draught_info);
        ownship_ton_info = (TextView)rootView.findViewById(R.id.ownship_ton_info);

        // 对附带标签进行赋值
        ownship_mmsi_info.setText("MMSI 号：    ");

        ownship_name_info.setText("船        名：    ");

        ownship_callsign_info.setText("呼        号：    ");

        ownship_type_info.setText("类        型：    ");

        ownship_length_info.setText("船        长：    ");

        ownship_width_info.setText("船        宽：    " );

        ownship_draught_info.setText("吃        水：    ");

        ownship_ton_info.setText("吨        位：    ");

        nextText = (TextView)rootView.findViewById(R.id.tv_next_mileage);
        totalText =(TextView)rootView.findViewById( R.id.tv_total_mileage);

        return rootView;
    }

    /**
     * Both inputs are in metres. With unit 0 they are divided by 1852 and shown as nautical miles,
     * so 3704 becomes "2.0NM". Otherwise the next distance is cut to whole metres ("1234M") and
     * the total is shown in kilometres ("5.6KM" for 5600). nextText and totalText are only set in
     * onCreateView.
     */
    public void setMileages( double nextDis, double totalDis ) {
        if( NavAlarmParam.SPEED_UNIT == 0 ) {
            nextText.setText(String.format( "%.1fNM",nextDis/1852.0 ));
            totalText.setText( String.format("%.1fNM",totalDis/1852.0) );
        }
        else{
            nextText.setText( String.format("%dM",(int)nextDis) );
            totalText.setText( String.format("%.1fKM",totalDis/1000.0) );
        }
    }

    private TextView nextText;
    private TextView totalText;
    private TextView ownship_mmsi_info, ownship_name_info, ownship_callsign_info,
            ownship_type_info, ownship_length_info, ownship_width_info,
            ownship_draught_info, ownship_ton_info;

    /**
     * 设置主船信息
     * @param vessel
     */
    public void setOwnShipInfo(VesselDataDTO vessel) {
        // A null vessel leaves every field unchanged.
        if(vessel != null){
            // The coordinates stay 0 when there is no position, so the colour check below picks
            // green in that case.
            double lat=0,lon=0;
            // vesselPos is replaced even when the new position is null, which turns off the speed
            // and course tap handlers again.
            vesselPos = vessel.getPosition();
            if(vesselPos != null){
                lat = vessel.getPosition().getLatitude();
                lon = vessel.getPosition().getLongitude();

                // 度分秒
                int deg = (int)lat;
                double fmin = (lat-deg)*60;
                int min = (int)fmin;
                int second = (int)((fmin - min)*60);
                latText.setText(String.format("%d°%d'%d\"",deg,min,second) );

                deg = (int)lon;
                fmin = (lon-deg)*60;
                min = (int)fmin;
                second = (int) ((fmin - min)*60);
                lonText.setText(String.format("%d°%d'%d\"",deg,min,second));
                String speedString="";
                // Unit 0 shows the speed over ground as given, in knots. The other unit multiplies
                // it by 1.852 to get km/h, so 10.0 becomes "18.5 km/h".
                if( NavAlarmParam.SPEED_UNIT == 0 ) {
                    speedString = String.format("%.1f 节", vesselPos.getSpeedOverGround());
                }
                else{
                    speedString = String.format("%.1f km/h", vesselPos.getSpeedOverGround()* 1.852);
                }
                speedText.setText(speedString);
                // The course is cut to whole degrees, so 123.9 shows as "123°".
                courseText.setText(String.format("%d°", (int)vesselPos.getCourseOverGround() ));

            }else{
                speedText.setText("");
                courseText.setText("");
            }

            ownship_mmsi_info.setText("MMSI 号：    " + vessel.getMmsi());
            ownship_name_info.setText("船        名：    " + vessel.getVesselName());
            ownship_callsign_info.setText("呼        号：    " + vessel.getCallSign());
            ownship_type_info.setText("类        型：    " + vessel.getShipTypeInfo());
            ownship_length_info.setText("船        长：    " + vessel.getShipLength());
            ownship_width_info.setText("船        宽：    " + vessel.getShipWidth());
            ownship_draught_info.setText("吃        水：    " + vessel.getDraught());

            // The four dynamic fields are green unless the latitude is exactly 91 or the longitude
            // is exactly 181; those exact values make them orange.
            if (lat!=91&&lon!=181) {

                latText.setTextColor(this.getResources().getColor(R.color.green_nav));
                lonText.setTextColor(this.getResources().getColor(R.color.green_nav));
                speedText.setTextColor(this.getResources().getColor(R.color.green_nav));
                courseText.setTextColor(this.getResources().getColor(R.color.green_nav));
            }else{
                latText.setTextColor(this.getResources().getColor(R.color.orange));
                lonText.setTextColor(this.getResources().getColor(R.color.orange));
                speedText.setTextColor(this.getResources().getColor(R.color.orange));
                courseText.setTextColor(this.getResources().getColor(R.color.orange));
            }
        }
    }
}
