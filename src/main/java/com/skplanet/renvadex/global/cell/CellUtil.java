/*
 * Prepares a JSON array of list cells for display, then marks which runs of those cells are drawn
 * as a grid. filterData walks the raw cells in order and drops deprecated, unknown, hidden or
 * tablet-excluded ones. It stamps running indexes and log positions (PL1, PL2) onto each kept
 * cell, and on tablets moves type 66 cells after an anchor cell. It stores the tab key in a static
 * field that setGridFromTo reads later, so filterData for a list should run before setGridFromTo
 * on that list. shouldNotDispCustomerVoice decides per device whether a type 243 cell is hidden,
 * using a display rate and a stored last-view date.
 */
package com.skplanet.renvadex.global.cell;

import android.content.Context;

import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.imagesearch.ImageSearchFragment;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class CellUtil {
    /**
     * Last tab key passed to filterData, shared by all callers so the newest call wins;
     * setGridFromTo only compares it with "OTHER".
     */
    private static String cellTabKey;

    public static JSONArray filterData(JSONArray data){
        return filterData(data, null);
    }

    /**
     * Returns a new array of the kept cells in input order, except for tablet re-insertion, while
     * the kept JSONObjects themselves gain extra keys in place. If anything throws, the cells
     * collected so far are returned.
     */
    public static JSONArray filterData(JSONArray data, String tabKey){
		cellTabKey = tabKey;

        JSONArray result = new JSONArray();
        JSONArray cornerBannerArr = new JSONArray();
        JSONArray tabletArr ;

        try {
			// Positions in result of the last type 76, 127 and 14 cells, with -1 meaning none
			// seen; they choose where tablet corner banners go.
			int cornerBannerTitleIndex = -1;
			int middleServiceDealCategoryIndex = -1;
			int bannerProductIndex = -1;
            // Running counters written onto type 139 cells and type 216 to 218 cells; each such
            // cell gets the value before the increment, so the first gets 0, the next 1, and so
            // on.
            int ctgrProductIndex = 0;
            int accountIndex = 0;
            int accountIndex1;
            int ctgrProductIndex1;
			
			//mkt cell 위치값 확인용 변수
			int areaIndex = 1;
			// areaIndex counts log areas and areaPostion counts cells within the current area;
			// both start at 1.
			int areaPostion = 1;
			String previousArea = "";
			String thisArea;
			ArrayList<Integer> cellNotDisplayOnTablet= new ArrayList<Integer>(Arrays.asList(
					217,
                    218
            ));


			for(int i=0; i < data.length(); i++){
				JSONObject o = data.optJSONObject(i);

                if(o != null) {
					//skip if ver code >= deprecated
					if( o.has("deprecated") && o.getInt("deprecated") <= Mobile11stApplication.version){
						continue;
					}

                    int type = CellType.fromString(o.optString("groupName"));

                    // Types 125 and 126 receive the tab key under appImgPath only when a tab key
                    // was given.
                    if ((type == 126 || type == 125) && tabKey != null) {
                        o.put("appImgPath", tabKey);
                    }

                    if (type == 139) {
                        ctgrProductIndex1 = ctgrProductIndex+1;
                        o.put("ctgrProductIndex", ctgrProductIndex);
                    }else{
                        ctgrProductIndex1 = ctgrProductIndex;
                    }


                    //TODO skip 고객의 소리
                    boolean isNotDispCustomerVoice = type == 243 && shouldNotDispCustomerVoice(o);

					accountIndex1 = accountIndex;
					// accountIndex is stored as a string, while ctgrProductIndex is stored as a
					// number.
					if(type == 216 || type == 217 || type == 218 ){
						accountIndex1 = accountIndex+1;
						o.put("accountIndex", String.valueOf(accountIndex));
					}

					// 이후 skip 되는 Cell도 index는 증가시킨다.
					accountIndex = accountIndex1;
                    // Counters are committed before every skip below, so a cell removed later
                    // (hidden type 243, tablet exclusions, type 252) still uses up its index and
                    // the numbering of kept cells can have gaps.
                    ctgrProductIndex = ctgrProductIndex1;

                    if(!isNotDispCustomerVoice) {

                        //지우지 않고 다른 배열에 담아뒀다가 타블릿일 경우 지정 위치 뒤에 넣는다.
                        // cellNotDisplayOnTablet : Tablet에서 display되지 않는 Cell
                        if(Mobile11stApplication.isTablet) {
                            // On tablets type 66 cells are held aside for re-insertion, while
                            // types 196, 236, 217 and 218 are dropped; 217 and 218 have still been
                            // given an accountIndex above.
                            if (type == 66) {
                                cornerBannerArr.put(o);
                                continue;
                            }else if(type == 196 || type == 236) {
                                continue;
                            }else if (cellNotDisplayOnTablet.contains(type)) {
                                continue;
                            }
                        }


                        if (Intro.instance != null) {
                            try {
                                //고객의 소리 스킵
                                if (type == 252) {

                                    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                                    // Today is formatted as yyyyMMdd digits and compared as a long
                                    // with the stored skip value, so type 252 is skipped only when
                                    // they are equal; the default 0 never matches, and a null
                                    // Intro.instance or any failure here keeps the cell.
                                    long today = Long.parseLong(sf.format(new Date(System.currentTimeMillis())));
                                    long dispCusVoice = UtilSharedPreferences.getLong(Intro.instance, "LONG_SEARCH_VOC_SKIP_DATE", 0L);

                                    if (dispCusVoice == today) {
                                        //오늘 날짜와 저장된 날짜가 같을 경우엔 skip
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                Trace.e("CellUtil", e);
                            }
                        }

                        // A negative type from CellType.fromString drops the cell after logging
                        // its groupName; anchor indexes are read before the put, so each equals
                        // that cell's position in result.
                        if (type >= 0) {
                            if (type == 76) {
                                cornerBannerTitleIndex = result.length();
                            } else if (type == 127) {
                                middleServiceDealCategoryIndex = result.length();
                            } else if (type == 14) {
                                bannerProductIndex = result.length();
                            }
                            result.put(o);
                        } else {
                            Trace.i("CellUtil", o.optString("groupName"));
                            continue;
                        }

						//mkt log 위치값
						JSONObject logData= o.optJSONObject("logData");
						// logData is taken from the cell itself, or else from the nested object
						// named by its groupName.
						if(logData ==null && o.optJSONObject(o.optString("groupName"))  != null ) logData= o.optJSONObject(o.optString("groupName")).optJSONObject("logData");

						// A cell without logData or without an area inherits the previous area, so
						// it continues the current run.
						thisArea = previousArea;
						if(logData!=null) {
							thisArea = logData.optString("area", previousArea);
						}

						// Since areaIndex starts at 1 and previousArea is empty, cells with areas
						// A, A, B get PL1/PL2 of 2/1, 2/2 and 3/1.
						if(!thisArea.equals(previousArea)){
							areaIndex ++;
							areaPostion = 1;
						}
						// The decrement for type 258 is not undone, so it lowers PL1 for this cell
						// and every later one.
						if(type == 258)  areaIndex --;
						o.put("PL1",areaIndex);
						o.put("PL2",areaPostion);
						areaPostion++;

						previousArea = thisArea;

                    }
                }

            }


            //타블릿에서 위치값 지정
            if (Mobile11stApplication.isTablet && cornerBannerArr.length() > 0
            		&& (cornerBannerTitleIndex > -1 || middleServiceDealCategoryIndex > -1 || bannerProductIndex > -1)) {
				// Banners go right after the anchor: the type 76 cell if any, else 127, else 14.
				// With result [a, anchor, b] and banners [c1, c2], the output is [a, anchor, c1,
				// c2, b]. Without any anchor the held banners are left out of the returned array.
				tabletArr=new JSONArray();
            	int insertPosition;
            	if (cornerBannerTitleIndex > -1) insertPosition = cornerBannerTitleIndex;
            	else if(middleServiceDealCategoryIndex > -1) insertPosition = middleServiceDealCategoryIndex;
            	else insertPosition = bannerProductIndex;

				for(int i = 0 ; i < result.length(); i ++) {
					tabletArr.put(result.opt(i));
					if(i==insertPosition){
						for (int j = 0; j < cornerBannerArr.length(); j++) {
							tabletArr.put(cornerBannerArr.opt(j));
						}
					}
				}
				return tabletArr;
            }

        } catch (Exception e) {
            // The exception is only logged; the returned result keeps what was added before it,
            // without tablet reordering.
            Trace.e("CellUtil", e);
        }

		return result;
    }
    /**
     * Splits the adapter's cells into maximal runs of consecutive grid cells and passes all start
     * indexes and lengths to setGridFromLen in one call, after calling setGridColCount once per
     * grid cell with that cell's column count. Example on a phone: types [x, 3, 4, y, 556], with x
     * and y not grid types, give starts [1, 4] and lengths [2, 1].
     */
    public static void setGridFromTo(GridListAdapter gridListAdapter){
        JSONArray arr = gridListAdapter.getData();
        List<Integer> arrFrom = new ArrayList<Integer>();
        List<Integer> arrTo = new ArrayList<Integer>();

        int from, to ;

        if(Mobile11stApplication.isTablet){
        	//태블릿 그리드 대상 Cell (2열 또는 4열)
        	List<Integer> tabletTargetCellType = new ArrayList<Integer>(Arrays.asList(
        			3, 4, 14, 33, 32, 42, 64, 66, 74, 77, 78, 114, 139, 157, 164, 163,
        			193, 196, 210, 68, 521, 528, 549, 550, 68, 239, 238, 248, 255, 261,
        			262, 566
               ));

               //꼭 2열표시 해야하는 리스트
               List<Integer> tabletTwoColDspCellType = new ArrayList<Integer>(Arrays.asList(
            		14, 33, 42, 66, 64, 74, 77, 78, 114, 157, 164, 163, 193, 196, 68, 239
                   ));

				// For the "OTHER" tab, read from cellTabKey, type 210 gets two columns on tablets
				// instead of four.
				if("OTHER".equals(cellTabKey)){
					tabletTwoColDspCellType.add(210);
				}

               int i=0 ;
               int cellType;

               while(i < arr.length()){
            	   from = -1;
            	   to = -1;
            	   // The inner loop resumes at the current i; a run ends at the first non-grid
            	   // cell after a grid cell, and break leaves i on that cell so the next pass
            	   // re-checks it as a possible start, while non-grid cells before any run are
            	   // passed over.
            	   for( ; i < arr.length() ; i++){

            		   String strType = arr.optJSONObject(i).optString("groupName");
            		   cellType = CellType.fromString(strType);

            		   if(tabletTargetCellType.contains(cellType)){
								   if(tabletTwoColDspCellType.contains(cellType)){
									   gridListAdapter.setGridColCount(2);
								   }else{
									   gridListAdapter.setGridColCount(4);
								   }

            			   //시작 지점.
            			   if(from == -1){
								   from = i;
							   }
            		   }else if(264 == cellType){
							// Image search cells use twice the fragment's mItemViewCol on tablets,
							// and the phone branch uses it unchanged.
							gridListAdapter.setGridColCount(ImageSearchFragment.mItemViewCol*2);

							//시작점.
							if (from == -1) {
								from = i;
							}
			 			} else if (556 == cellType
							|| 561 == cellType) {

								gridListAdapter.setGridColCount(3);
								if(from == -1) {
									from = i;
								}
							}else
						{
            			   if( from != -1 && to == -1 ){
								   //중단지점
								   to = i;
								   break;
							   }
            		   }
            	   }


			 	// A run reaching the end of the data has no stopping cell, so it ends at the array
			 	// length; a pass that found no grid cell adds nothing, and i is then at the end,
			 	// which ends the outer loop.
			 	if(to == -1) {
					to =arr.length();
				}
				if (from != -1){
					arrFrom.add(from);
					arrTo.add(to - from);
				}

               }
			   gridListAdapter.setGridFromLen(arrFrom, arrTo);
        }else{

        	//2열 배열
        	List<Integer> normalTwoColDspCellType = new ArrayList<Integer>(Arrays.asList(
        			3, 4, 32, 64, 139, 164, 210, 521, 528, 549, 550, 238, 248, 255, 261,
        			262, 566
        	));

        	//3열 배열
        	List<Integer> normalThreeColDspCellType = new ArrayList<Integer>(Arrays.asList(
        			556,
        			561
        	));

               int i=0 ;
               int cellType;

               // Same run scan as the tablet branch, with phone two-column, three-column and image
               // search types and no tab-specific change.
               while(i < arr.length()){
            	   from = -1;
            	   to = -1;
            	   for( ; i < arr.length() ; i++){

            		   String strType = arr.optJSONObject(i).optString("groupName");
            		   cellType = CellType.fromString(strType);

            		   //2열
            		   if(normalTwoColDspCellType.contains(cellType)){
            			   gridListAdapter.setGridColCount(2);

            			   //시작 지점.
							if(from == -1) {
								from = i;
							}
            		   }
            		   //3열
            		   else if(normalThreeColDspCellType.contains(cellType)) {
						   gridListAdapter.setGridColCount(3);
            			   //시작점.
            			   if(from == -1) {
								from = i;
							}
            		   }
        				else if(264 == cellType){
								gridListAdapter.setGridColCount(ImageSearchFragment.mItemViewCol);
								//시작점.
								if (from == -1) {
									from = i;
								}
                        }
            		   else{
                  			   if( from != -1 && to == -1 ){
								   //중단지점
								   to = i;
								   break;
							   }
                  		 }
            	   }
            	   //to 가 -1 이면 데이터 끝까지임.
				if(to == -1) {
					to =arr.length();
				}
            	   //받은 데이터가 없으면 스킵
				if (from != -1){
					arrFrom.add(from);
					arrTo.add(to-from);
				}

              }
			  gridListAdapter.setGridFromLen(arrFrom, arrTo);
        }
    }

	/**
	 * TODO 고객의 소리 일부분으로만 보여주게 하기위한 코드
	 */
	public static boolean shouldNotDispCustomerVoice(JSONObject jsonObject){
		// Returns true to hide the cell. Any exception, such as a null Intro.instance, a missing
		// customerVoiceCollect object or an unparsable rate or date, falls through to the final
		// return true.
		try {
			Context mContext = Intro.instance.getApplicationContext();
			String deviceId = DeviceIdUtilRenvadex.getNewDeviceId(mContext);
			float deviceIdNum = 0;
			if (deviceId != null && !"".equals(deviceId) && deviceId.length() >=2){
				int len = deviceId.length();
				String lastTowChar = deviceId.substring(len - 2, len);
				// Only the last two characters of the device id count; an id that is null, empty
				// or shorter leaves the number at 0, giving rate 0, which passes the rate check
				// for any non-negative dispRate.
				deviceIdNum = DeviceIdUtilRenvadex.getHexToDec(lastTowChar).longValue();
			}

			//device id 기준 노출율
			float deviceIdDispRate = 100 * deviceIdNum / 256;

			JSONObject customerJson = jsonObject.optJSONObject("customerVoiceCollect");
			//admin에서 넘어오는 노출율
			String preloadDispRate = customerJson.optString("dispRate", "0");
			// deviceIdDispRate is that number times 100/256, e.g. 128 gives 50, so the cell passes
			// the rate check only when dispRate is at least 50; an absent dispRate counts as 0.
			float dispRate = Float.parseFloat(preloadDispRate);

	        //보여주지 않는 조건
			if(deviceIdDispRate > dispRate ){
				return true;
			}else{
				String vocKey = customerJson.optString("key");
				// The last-view date is stored per key, under VOC_DATE_ followed by the cell's
				// key.
				String vocPreferenceKey = "VOC_DATE_{{key}}".replaceAll("\\{\\{key\\}\\}", vocKey);
				String lastViewDateString = UtilSharedPreferences.getString(mContext,vocPreferenceKey,"");

				//한번도 보지 않았을 경우에는 보여줌
				if(StringUtils.isEmpty(lastViewDateString)){
					// An empty stored date means none was recorded or a reset below cleared it, so
					// the cell is shown.
					return false;
				}else{
					String adminResetDate = customerJson.optString("resetDate","");
					//값이 없으면 보여주지 않음
					if(StringUtils.isEmpty(adminResetDate)){
						// With a stored view date but no resetDate, the cell stays hidden.
						return true;
					}else {

	            		//데이터 비교
	            		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	                    Date nowDate = mDateFormat.parse(DateUtils.getDateByFormat(new Date(), "yyyy-MM-dd HH:mm:ss"));
						Date lastViewDate = mDateFormat.parse(lastViewDateString);
			            Date resetDate = mDateFormat.parse(adminResetDate);

						//내가 마지막으로 본시간보다 나중이면서 지금 시간 이전일 경우에만 리셋 시킴
						if(resetDate.after(lastViewDate) && resetDate.before(nowDate)){
							// A resetDate strictly after the last view and before now clears the
							// stored date and shows the cell; e.g. viewed at 10:00, reset at
							// 12:00, now 13:00 shows it, while a reset at 09:00 or one still in
							// the future keeps it hidden.
							UtilSharedPreferences.putString(mContext,vocPreferenceKey, "");
							return false;
						}else{
							return true;
						}
					}

				}

			}

		} catch (Exception e) {
			// Only logged; control then reaches the default that hides the cell.
			Trace.e(e);
		}

		//기본적으로는 보여주지 않음
		return true;
	}
}
