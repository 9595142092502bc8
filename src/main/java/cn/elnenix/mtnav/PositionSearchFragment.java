/*
 * Shows a coordinate entry panel with latitude and longitude fields. Each keystroke is reformatted
 * into a fixed mask, and the parsed decimal degrees are then handed to the host activity. onAttach
 * binds the activity as the PositionSearchInterface callback, and onDetach puts back a do-nothing
 * stub, so clicks that arrive after detaching reach no activity. onCreateView wires three buttons:
 * close, a toggle between decimal-degree masks and degree-minute-second masks, and go, which
 * parses both fields. Four TextWatcher inner classes, one per field and mask, share the fragment's
 * input views and the iLatLonFormat flag, and the toggle keeps only the pair for the current
 * format attached.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

public class PositionSearchFragment extends Fragment{

	/**
	 * Implemented by the host activity. OnGotoPosition receives latitude and longitude in decimal
	 * degrees, and both are non-negative because the masks carry fixed N and E prefixes and the
	 * parser keeps only digits and points.
	 */
	public interface PositionSearchInterface {  
	    //关闭
		void OnPositionSearchClose();
		//转到显示
		void OnGotoPosition(double lat,double lon);
	}
	/** 定义一个假的实现 */
	private static PositionSearchInterface sDummyCallbacks = new PositionSearchInterface() {
		public void OnPositionSearchClose() {
		}
		public void OnGotoPosition(double lat,double lon) {
		}

	
	};
	/** 实现父类回调接口对象 */
	private PositionSearchInterface mCallbacks = sDummyCallbacks;
	/**
	 * Throws ClassCastException as soon as the activity lacks PositionSearchInterface, so while
	 * attached every mCallbacks call reaches a real handler instead of the stub.
	 */
	@Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);  
        // 判断当前activity是否实现了该回调接口  
        if (!(activity instanceof PositionSearchInterface)) {  
            throw new ClassCastException("Activity must implement fragment's callbacks.");  
        }  
        mCallbacks = (PositionSearchInterface) activity;  
    }  
  
    @Override  
    public void onDetach() {  
        super.onDetach();  
        // The stub comes back here so that a late click after detaching calls nothing on the
        // departed activity.
        mCallbacks = sDummyCallbacks;  
    }  
    private TextView closeText;
    private TextView titleText;
    private TextView formatText;
    private TextView gotoText;
    private CustomEditText inputLon;
    private CustomEditText inputLat;
    /**
     * A value of 0 selects the decimal-degree watchers and 1 the degree-minute-second watchers.
     * The go button picks its parser by this value, so it has to match the pair attached to the
     * fields.
     */
    int iLatLonFormat = 0;
    /**
     * All four watchers are created once in onCreateView and reused. The format toggle only swaps
     * which pair is attached to the fields.
     */
    private LatFormatWatcher latWatcher_1;
	private LonFormatWatcher lonWatcher_1;
	private LatFormat_2_Watcher latWatcher_2;
	private LonFormat_2_Watcher lonWatcher_2;
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	        Bundle savedInstanceState) {  
	    View rootView = inflater.inflate(R.layout.position_search_fragment,  
	            container, false);  
	    closeText = (TextView)rootView.findViewById(R.id.position_search_close);  
	    titleText = (TextView)rootView.findViewById(R.id.position_search_title);
	    formatText = (TextView)rootView.findViewById(R.id.latlon_input_format);
	    gotoText = (TextView)rootView.findViewById(R.id.position_search_goto);
	    inputLon = (CustomEditText)rootView.findViewById(R.id.position_lon_input);	    
	    inputLat = (CustomEditText)rootView.findViewById(R.id.position_lat_input);
	    
	    titleText.setText("请输入经纬度");
	    closeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove, 0,0,0);
	    closeText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				mCallbacks.OnPositionSearchClose();				
			}
		});
	    formatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_latlon_format_1, 0,0,0);
	    formatText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Switching formats runs in a fixed order: detach the old pair, reset lengths,
				// clear the text, set the new hints, then attach the new pair.
				if(iLatLonFormat == 0){
					formatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_latlon_format_2,0,0,0);
					//先将之前绑定的监听清除掉。
					iLatLonFormat = 1;
				    // The old watchers are detached before the text is cleared, so they cannot
				    // reformat the empty string back into their own hint.
				    inputLat.removeTextChangedListener(latWatcher_1);
				    inputLon.removeTextChangedListener(lonWatcher_1);
				    //清除掉文本框的有效长度。
				    inputLat.setRealLengh(0);
				    inputLon.setRealLengh(0);
				    // The incoming watchers must start counting digits from zero. A stale count
				    // would make the first edit ask substring for more digits than the text holds.
				    latWatcher_2.dLength = lonWatcher_2.dLength = 0;
				    //清除掉已经输入的文本。
				    inputLat.setText("");
				    // The text is cleared while no watcher is attached, so the field really ends
				    // up empty and shows the XML hint set next.
				    inputLon.setText("");		                                         
			        //往经纬度LatLon输入框内添加文本变换范例。
				    inputLat.setHint(R.string.lat_format_2);
				    inputLon.setHint(R.string.lon_format_2);		    			
			    	//然后重新绑定Watcher;
			        inputLat.addTextChangedListener(latWatcher_2);
			        inputLon.addTextChangedListener(lonWatcher_2);                    
				}else{                                    
				    formatText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_latlon_format_1,0,0,0);
				    iLatLonFormat = 0;
				    //先将之前绑定的监听清除掉。
				    inputLat.removeTextChangedListener(latWatcher_2);
	                inputLon.removeTextChangedListener(lonWatcher_2);                                 
	                //清除掉文本框的有效长度。
	                inputLat.setRealLengh(0);
	                inputLon.setRealLengh(0);
	                // The same reset applies to the decimal pair, for the same reasons as in the
	                // other branch.
	                latWatcher_1.dLength = lonWatcher_1.dLength = 0;
	                //清除掉已经输入的文本。
	                inputLat.setText("");
	                inputLon.setText("");		                                         
	                //往经纬度LatLon输入框内添加文本变换范例。
	                inputLat.setHint(R.string.lat_format_1);
	                inputLon.setHint(R.string.lon_format_1);		    			
	    	        //然后重新绑定Watcher;
	                inputLat.addTextChangedListener(latWatcher_1);
	                inputLon.addTextChangedListener(lonWatcher_1);
				}
				
			}
		});
	    gotoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_place, 0,0,0);
	    gotoText.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden for both fields before parsing, so the map is not covered
				// after a jump.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
			    /*隐藏软键盘*/  
			    imm.hideSoftInputFromWindow(inputLat.getWindowToken(), 0);
			    imm.hideSoftInputFromWindow(inputLon.getWindowToken(), 0);
				// A field untouched since the last switch is empty and shows only its XML hint,
				// and the length check rejects it. Once edited, a field always holds its full
				// padded mask, so gray hint zeros count as entered digits.
				if(inputLat.isValid() && inputLat.length() != 0){
					if(inputLon.isValid() && inputLon.length() != 0){
						double dLat = 0;
						double dLon = 0;
						// In decimal mode, stripping all but digits and the point turns " N
						// 12.30000°" into "12.30000", which parses as 12.3.
						if(iLatLonFormat==0){ 
							dLat = Double.valueOf(inputLat.getText().toString().replaceAll("[^0-9.]",""));
							dLon = Double.valueOf(inputLon.getText().toString().replaceAll("[^0-9.]",""));
						}else{
							// In degree-minute-second mode, fixed positions are read from the
							// stripped digits. For example, " N 39°54′27″" gives "395427", so 39 +
							// (54 + 27/60)/60 = 39.9075, and " E 116°23′29″" gives "1162329",
							// about 116.3914.
							String strLat = inputLat.getText().toString().replaceAll("[^0-9.]","");
							String strLon = inputLon.getText().toString().replaceAll("[^0-9.]","");
							// Latitude degrees take two digits and longitude degrees three.
							// Minutes and seconds take two digits each, so the offsets shift by
							// one between the two fields.
							int iDegree = Integer.valueOf(strLat.substring(0,2));
							int iMinute = Integer.valueOf(strLat.substring(2,4));
							int iSecond = Integer.valueOf(strLat.substring(4,6));
							dLat = iDegree + (iMinute + (iSecond/60.0))/60.0;
							iDegree = Integer.valueOf(strLon.substring(0,3));
							iMinute = Integer.valueOf(strLon.substring(3,5));
							iSecond = Integer.valueOf(strLon.substring(5,7));
							dLon = iDegree + (iMinute + (iSecond/60.0))/60.0;
						}						
						mCallbacks.OnGotoPosition(dLat,dLon);
					}else{
						Toast.makeText(rootView.getContext(), "经度输入有误！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(rootView.getContext(), "纬度输入有误！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	    
	    // The watchers are built after the click handlers but before the view is returned, so they
	    // exist before any click can reach the toggle.
	    latWatcher_1 = new LatFormatWatcher();
        lonWatcher_1 = new LonFormatWatcher();
        latWatcher_2 = new LatFormat_2_Watcher();
        lonWatcher_2 = new LonFormat_2_Watcher();
        
        // The initial pair is decimal, matching iLatLonFormat 0 and the format_1 icon set above.
        inputLat.addTextChangedListener(latWatcher_1);
        inputLon.addTextChangedListener(lonWatcher_1);
	    return rootView;
	}
	/**
	 * Keeps the latitude field in the mask " N dd.ddddd°". onTextChanged takes the digits actually
	 * typed, rebuilds the mask, pads it with the rest of the gray hint, and turns the text red for
	 * degrees of 90 or more.
	 */
	public class LatFormatWatcher implements TextWatcher {
        
        String cleanStr,formattedStr,enteredStr;
        String strHint = " N 00.00000°" ;
        /**
         * Holds the number of real digits after the last edit. onTextChanged needs it because the
         * field text also contains hint zeros that must not count as typed.
         */
        int dLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
        }

        /**
         * The watcher removes itself first, because the setText below would otherwise call this
         * method again from inside itself. It re-attaches at the end.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	//首先清除事件。
            inputLat.removeTextChangedListener(this);
            //第一步，去除之前输入的非数字以外的字符，并重构字符串。
            // Start: create clean string
            enteredStr = s.toString() ;                    
            // The typed digits are the first dLength + count - before digits of the new text,
            // capped at 7 and at least 0, as when the whole text is selected and replaced. Example:
            // the text is " N 12.30000°" with dLength 3. Typing 4 at the cursor gives
            // " N 12.340000°", whose digits are "12340000", and 3 + 1 - 0 = 4 keeps "1234".
            cleanStr = clearNonDigitalCharacters(enteredStr).substring(0, Math.min(7, Math.max(0, dLength + count-before)));

            // Save the current length                    
            dLength = cleanStr.length() ;

            // Re-build formatted string
            formattedStr = formatStr(cleanStr); 
            // Remember the length of the real input
             inputLat.setRealLengh(formattedStr.length());
             //前面已经去除所以数字以外的字符。所以此处的格式化除了把数字间隔一下以外。并不需要删除数字以外的字符了。                                      

            if(formattedStr.length() < 12)
            	formattedStr += strHint.substring(formattedStr.length(), 12);
            // Create color edit string
            Spannable coloredText = new SpannableString(formattedStr);                                        
            
            // 此处用户逻辑判断是否是正确的定位信息，此处判断
            // 输入的 ”度数“ 不能超过 90°（度） 。
            if(dLength >= 2 && Integer.valueOf(cleanStr.substring(0, 2)).intValue() >= 90){
            	// Only the first two digits form the degree value, so 90 to 99 mark the field
            	// invalid and make the go button refuse it. With fewer than two digits, nothing is
            	// checked and the field counts as valid.
            	inputLat.setTextColor(Color.RED);
            	inputLat.setValid(false);
            } else{
            	inputLat.setValid(true);
            	inputLat.setTextColor(Color.WHITE);
            }
            //显示输入提示。
            coloredText.setSpan(
            		new ForegroundColorSpan(
            				PositionSearchFragment.this.getResources().getColor(R.color.gray)), 
            				inputLat.getRealLengh(), 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            // The gray span runs from the real length to 12 and covers exactly the padding. For
            // typed "123", " N 12.3" stays white and "0000°" is gray.
            inputLat.setText(coloredText);                            

             inputLat.addTextChangedListener(this);
        }

        /**
         * The cursor goes to the end of the real digits, before the gray hint, so the next
         * keystroke lands where onTextChanged counts it as typed.
         */
        @Override
        public void afterTextChanged(Editable s) {
        	//设置光标到最后。
        	 inputLat.setSelection( inputLat.getRealLengh());                    
        }

        // 去除输入框内非数字以外的字符。
        private String clearNonDigitalCharacters(String str) {
            return str.toString().replaceAll("[^0-9]", "") ;
       }

       /**
        * Maps each digit index to its mask position. Index 0 gets the " N " prefix, index 1 is
        * followed by the point, and index 6 by "°". Seven digits give " N 12.34567°", exactly the
        * 12 characters of the hint.
        */
       private String formatStr( String str) {
            String formattedStr = "";

            for(int i = 0; i < str.length(); i++) {
                  if(i == 0){
                        formattedStr += " N " + str.charAt(i);
                  } else if(i == 1){
                        formattedStr += str.charAt(i) + ".";
                  } else if(i == 6){
                        formattedStr += str.charAt(i) + "°";
                  }else if(i < 6){
                  formattedStr += str.charAt(i);
                  }
            }
            return formattedStr;
       }
       }
    
	/**
	 * Uses the same scheme as LatFormatWatcher for longitude, with the 13-character mask " E
	 * ddd.ddddd°". It takes up to eight digits, puts the point after the third, and flags degrees
	 * of 180 or more.
	 */
	public class LonFormatWatcher implements TextWatcher {
        
        String cleanStr,formattedStr,enteredStr;
        String strHint = " E 000.00000°" ;
        int dLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	//首先清除事件。
             inputLon.removeTextChangedListener(this);
            //第一步，去除之前输入的非数字以外的字符，并重构字符串。
            // Start: create clean string
            enteredStr = s.toString() ;                    
            // The cap of 8 matches the eight digit places in the longitude hint. The same dLength
            // + count - before rule separates typed digits from hint zeros.
            cleanStr = clearNonDigitalCharacters(enteredStr).substring(0, Math.min(8, Math.max(0, dLength + count-before)));

            // Save the current length                    
            dLength = cleanStr.length() ;

            // Re-build formatted string
            formattedStr = formatStr(cleanStr); 
            // Remember the length of the real input
             inputLon.setRealLengh(formattedStr.length());
             //前面已经去除所以数字以外的字符。所以此处的格式化除了把数字间隔一下以外。并不需要删除数字以外的字符了。                                      

            if(formattedStr.length() < 13)
            	formattedStr += strHint.substring(formattedStr.length(), 13);
            // Create color edit string
            Spannable coloredText = new SpannableString(formattedStr);                                        
            
            // 此处用户逻辑判断是否是正确的定位信息，此处判断
            // 输入的 ”度数“ 不能超过 180°（度） 。
            if(dLength >= 3 && Integer.valueOf(cleanStr.substring(0, 3)).intValue() >= 180){
            	// Only the first three digits are the degree value, so 180 to 999 mark the field
            	// invalid.
            	inputLon.setTextColor(Color.RED);
            	inputLon.setValid(false);
            } else{
            	inputLon.setValid(true);
            	inputLon.setTextColor(Color.WHITE);
            }
            //显示输入提示。
            coloredText.setSpan(
            		new ForegroundColorSpan(
            				PositionSearchFragment.this.getResources().getColor(R.color.gray)), 
            				inputLon.getRealLengh(), 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            // The gray span from the real length to 13 covers the padding. For typed "123", " E
            // 123." is white and "00000°" is gray.
            inputLon.setText(coloredText);                            

            inputLon.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        	//设置光标到最后。
        	 inputLon.setSelection( inputLon.getRealLengh());                    
        }

        // 去除输入框内非数字以外的字符。
        private String clearNonDigitalCharacters(String str) {
            return str.toString().replaceAll("[^0-9]", "") ;
       }

       /**
        * Eight digits "12345678" build " E 123.45678°". Three digits "123" build " E 123.", which
        * onTextChanged pads with "00000°" to reach 13 characters.
        */
       private String formatStr( String str) {
            String formattedStr = "";

            for(int i = 0; i < str.length(); i++) {
                  if(i == 0){
                        formattedStr += " E " + str.charAt(i);
                  } else if(i == 2){
                        formattedStr += str.charAt(i) + ".";
                  } else if(i == 7){
                        formattedStr += str.charAt(i) + "°";
                  }else if(i < 7){
                  formattedStr += str.charAt(i);
                  }
            }

            return formattedStr;
       }
       }
    
    
    /**
     * Degree-minute-second latitude mask " N dd°mm′ss″" with six digits. Besides degrees of 90 or
     * more, it flags minutes or seconds of 60 or more, each checked only once its digits have been
     * typed.
     */
    public class LatFormat_2_Watcher implements TextWatcher {
        
        String cleanStr,formattedStr,enteredStr;
        String strHint = " N 00°00′00″" ;
        int dLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	//首先清除事件。
            inputLat.removeTextChangedListener(this);
            //第一步，去除之前输入的非数字以外的字符，并重构字符串。
            // Start: create clean string
            enteredStr = s.toString() ;                    
            // The cap of 6 gives two digits each for degrees, minutes and seconds, as the go
            // button's substring(0,2), (2,4) and (4,6) expect.
            cleanStr = clearNonDigitalCharacters(enteredStr).substring(0, Math.min(6, Math.max(0, dLength + count-before)));

            // Save the current length                    
            dLength = cleanStr.length() ;

            // Re-build formatted string
            formattedStr = formatStr(cleanStr); 
            // Remember the length of the real input
             inputLat.setRealLengh(formattedStr.length());
             //前面已经去除所以数字以外的字符。所以此处的格式化除了把数字间隔一下以外。并不需要删除数字以外的字符了。                                      

            if(formattedStr.length() < 12)
            	formattedStr += strHint.substring(formattedStr.length(), 12);
            // Create color edit string
            Spannable coloredText = new SpannableString(formattedStr);                                        
            
            // 此处用户逻辑判断是否是正确的定位信息，此处判断
            // 输入的 ”度数“ 不能超过 90°（度） 。
            if(dLength >= 2 && Integer.valueOf(cleanStr.substring(0, 2)).intValue() >= 90){
            	inputLat.setTextColor(Color.RED);
            	inputLat.setValid(false);
            }else if(dLength >= 4 && Integer.valueOf(cleanStr.substring(2, 4)).intValue() >= 60){
            	inputLat.setTextColor(Color.RED);
            	inputLat.setValid(false);
            }else if(dLength >= 6 && Integer.valueOf(cleanStr.substring(4, 6)).intValue() >= 60){
            	inputLat.setTextColor(Color.RED);
            	inputLat.setValid(false);
            }else{
            	inputLat.setValid(true);
            	inputLat.setTextColor(Color.WHITE);
            }
            //显示输入提示。
            coloredText.setSpan(
            		new ForegroundColorSpan(
            				PositionSearchFragment.this.getResources().getColor(R.color.gray)), 
            				inputLat.getRealLengh(), 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            // The gray span from the real length to 12 greys out the untyped unit places. For four
            // digits, " N 39°54′" is white and "00″" is gray.
            inputLat.setText(coloredText);                            

             inputLat.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        	//设置光标到最后。
        	 inputLat.setSelection( inputLat.getRealLengh());                    
        }

        // 去除输入框内非数字以外的字符。
        private String clearNonDigitalCharacters(String str) {
            return str.toString().replaceAll("[^0-9]", "") ;
       }

       /**
        * "395427" becomes " N 39°54′27″", 12 characters. A unit sign follows indexes 1, 3 and 5,
        * so each sign appears only once its second digit exists.
        */
       private String formatStr( String str) {
            String formattedStr = "";

            for(int i = 0; i < str.length(); i++) {
                  if(i == 0){
                        formattedStr += " N " + str.charAt(i);
                  } else if(i == 1){
                        formattedStr += str.charAt(i) + "°";
                  } else if(i == 3){
                        formattedStr += str.charAt(i) + "′";
                  } else if(i == 5){
                        formattedStr += str.charAt(i) + "″";
                  }else if(i < 5){
                  formattedStr += str.charAt(i);
                  }
            }

            return formattedStr;
       }
       }
    
    /**
     * Longitude counterpart of LatFormat_2_Watcher, with the mask " E ddd°mm′ss″" and seven
     * digits. It requires degrees below 180 and minutes and seconds below 60.
     */
    public class LonFormat_2_Watcher implements TextWatcher {
        
        String cleanStr,formattedStr,enteredStr;
        String strHint = " E 000°00′00″" ;
        int dLength = 0;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	//首先清除事件。
             inputLon.removeTextChangedListener(this);
            //第一步，去除之前输入的非数字以外的字符，并重构字符串。
            // Start: create clean string
            enteredStr = s.toString() ;                    
            // The cap of 7 is three degree digits plus two each for minutes and seconds, matching
            // the go button's offsets 0 to 3, 3 to 5 and 5 to 7.
            cleanStr = clearNonDigitalCharacters(enteredStr).substring(0, Math.min(7, Math.max(0, dLength + count-before)));

            // Save the current length                    
            dLength = cleanStr.length() ;

            // Re-build formatted string
            formattedStr = formatStr(cleanStr); 
            // Remember the length of the real input
             inputLon.setRealLengh(formattedStr.length());
             //前面已经去除所以数字以外的字符。所以此处的格式化除了把数字间隔一下以外。并不需要删除数字以外的字符了。                                      

            if(formattedStr.length() < 13)
            	formattedStr += strHint.substring(formattedStr.length(), 13);
            // Create color edit string
            Spannable coloredText = new SpannableString(formattedStr);                                        
            
            // 此处用户逻辑判断是否是正确的定位信息，此处判断
            // 输入的 ”度数“ 不能超过 180°（度） 。
            if(dLength >= 3 && Integer.valueOf(cleanStr.substring(0, 3)).intValue() >= 180){
            	inputLon.setTextColor(Color.RED);
            	inputLon.setValid(false);
            }else if(dLength >= 5 && Integer.valueOf(cleanStr.substring(3, 5)).intValue() >= 60){
            	inputLon.setTextColor(Color.RED);
            	inputLon.setValid(false);
            }else if(dLength >= 7 && Integer.valueOf(cleanStr.substring(5, 7)).intValue() >= 60){
            	inputLon.setTextColor(Color.RED);
            	inputLon.setValid(false);
            }else{
            	inputLon.setValid(true);
            	inputLon.setTextColor(Color.WHITE);
            }
            //显示输入提示。
            coloredText.setSpan(
            		new ForegroundColorSpan(
            				PositionSearchFragment.this.getResources().getColor(R.color.gray)), 
            				inputLon.getRealLengh(), 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;
            // The gray span runs from the real length to 13. For example, typed "116" gives " E
            // 116°" white and "00′00″" gray.
            inputLon.setText(coloredText);                            

            inputLon.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable s) {
        	//设置光标到最后。
        	 inputLon.setSelection( inputLon.getRealLengh());                    
        }

        // 去除输入框内非数字以外的字符。
        private String clearNonDigitalCharacters(String str) {
            return str.toString().replaceAll("[^0-9]", "") ;
       }

       /**
        * "1162329" becomes " E 116°23′29″", 13 characters. The signs follow indexes 2, 4 and 6,
        * and digits past index 6 are dropped, though the cap of 7 never passes any.
        */
       private String formatStr( String str) {
            String formattedStr = "";

            for(int i = 0; i < str.length(); i++) {
                  if(i == 0){
                        formattedStr += " E " + str.charAt(i);
                  } else if(i == 2){
                        formattedStr += str.charAt(i) + "°";
                  } else if(i == 4){
                        formattedStr += str.charAt(i) + "′";
                  } else if(i == 6){
                        formattedStr += str.charAt(i) + "″";
                  }else if(i < 6){
                  formattedStr += str.charAt(i);
                  }
            }

            return formattedStr;
       }
       }

}
