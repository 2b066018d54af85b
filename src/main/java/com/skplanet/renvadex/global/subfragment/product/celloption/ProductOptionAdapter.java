/*
 * Builds and binds the rows of a product option list, where each row is a type code in listType
 * paired with a payload in listData at the same index. setData fills both lists from a product
 * JSON object and an option JSON object. getView inflates a layout per type and writes the payload
 * into it. Click, touch and keypad handlers on each row read the row index stored in a view's tag,
 * change fields such as optQty in the shared JSONObject payloads, and report every action to the
 * ProductOptionDrawer listener. hideAddOption and showAddOption cut the add-on rows out into
 * backup lists and put them back at the same index.
 */
package com.skplanet.renvadex.global.subfragment.product.celloption;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.selectanimation.SelectAnimationLinearLayout;
import com.skplanet.renvadex.global.subfragment.product.ProductOptionDrawer;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.view.CustomEditText;

/**
 * BaseAdapter whose rows are driven by the two parallel lists; getItem returns the row's type
 * code, not its payload, so callers needing the payload read getListData.
 */
public class ProductOptionAdapter extends BaseAdapter
{
    Context context;

    ProductOptionDrawer.OnCellClickListener onCellClickListener;

    /**
     * Row type codes handled by getView: 0 header, 1 list button, 2 add-on entry, 3 select prompt,
     * 4 selected option, 5 selected add-on option, 6 product quantity, 8 blank; the payload for
     * each index lives in listData.
     */
    List<Integer> listType = new ArrayList<Integer>();
    List<Object> listData = new ArrayList<Object>();
    /**
     * Hold the add-on rows while they are hidden; a non-empty backup marks the hidden state, which
     * keeps hide and show from running twice in a row.
     */
    List<Integer> listTypeBackUp = new ArrayList<Integer>();
    List<Object> listDataBackUp = new ArrayList<Object>();
    /**
     * Inclusive index range of the add-on rows, set by setData; -1 means the option data has no
     * add-on rows, and both toggles then only refresh.
     */
    int fromAddOptionIndex = -1;
    int toAddOptionIndex = -1;

    /**
     * productData supplies header limits and the product name; data supplies optList, addPrdList,
     * inputList and calList, and is also the payload of the add-on row.
     */
    JSONObject productData;
    JSONObject data;

    /**
     * Last view returned for each position; since ListView recycles views, one view object can be
     * stored under several positions and only its latest binding is current.
     */
    Map<Integer, View> convertViews = new HashMap<Integer, View>();

    public ProductOptionAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Returns the live list rather than a copy, so rows added or removed through it show after
     * notifyDataSetChanged; the same holds for getListData, getTabTypeList and getTabDataList.
     */
    public List<Integer> getListType()
    {
        return listType;
    }

    public List<Object> getListData()
    {
        return listData;
    }

    public JSONObject getData()
    {
        return data;
    }

    public void setOnCellClickListener(ProductOptionDrawer.OnCellClickListener onCellClickListener)
    {
        this.onCellClickListener = onCellClickListener;
    }

    /**
     * Rebuilds every row from scratch; clearing the backups and add-on range first keeps a hide
     * from an earlier data set from being restored into the new one.
     */
    public void setData(JSONObject productData, JSONObject data, ProductOptionDrawer.OnCellClickListener onCellClickListener)
    {
        this.productData = productData;
        this.data = data;
        this.onCellClickListener = onCellClickListener;

        fromAddOptionIndex = -1;
        toAddOptionIndex = -1;
        listType.clear();
        listData.clear();
        listTypeBackUp.clear();
        listDataBackUp.clear();

        // With null data the lists stay empty and the list shows no rows.
        if (data != null)
        {
            JSONArray optList = data.optJSONArray("optList");
            // Without options the rows are a quantity header and one product-quantity row whose
            // payload is the noOption object; its optQty is what the count buttons and keypad
            // change.
            if (optList == null || optList.length() == 0)
            {
                JSONObject noOption = data.optJSONObject("noOption");

                listType.add(0);
                listData.add("수량");

                listType.add(6);
                listData.add(noOption);

                JSONArray addPrdList = data.optJSONArray("addPrdList");
                // The add-on range is recorded around the single type 2 row; for example rows [0,
                // 6] give from = 2, and after adding, to = size - 1 = 2.
                if (addPrdList != null && addPrdList.length() > 0)
                {
                    fromAddOptionIndex = listType.size();

                    // 추가구성상품은 한 줄만 표시
                    listType.add(2);
                    listData.add(data);

                    toAddOptionIndex = listType.size() - 1;
                }
            } else
            {
                // With options the rows are an option header plus one select prompt; selected
                // options are not added here.
                listType.add(0);
                listData.add("옵션");

                // 옵션 선택 안내는 한 줄만 표시
                if (optList.length() > 0)
                {
                    listType.add(3);
                    listData.add("옵션을 선택해주세요.");
                }

                JSONArray addPrdList = data.optJSONArray("addPrdList");
                if (addPrdList != null && addPrdList.length() > 0)
                {
                    fromAddOptionIndex = listType.size();

                    // 추가구성상품은 한 줄만 표시
                    listType.add(2);
                    listData.add(data);

                    toAddOptionIndex = listType.size() - 1;
                }
            }

        }
    }

    /**
     * One row per entry in listType, so both parallel lists must keep the same length.
     */
    @Override
    public int getCount()
    {
        return listType.size();
    }

    /**
     * Declares 100 view types so any code from 0 to 99 is valid for ListView recycling, which
     * requires each type to be below this count.
     */
    @Override
    public int getViewTypeCount()
    {
        return 100;
    }

    @Override
    public int getItemViewType(int position)
    {
        // An index outside the list falls back to type 8, which renders a blank spacer row instead
        // of failing.
        int type = 8;
        try
        {
            type = listType.get(position);
        } catch (Exception ex)
        {
            Trace.e(ex);
        }

        return type;
    }

    @Override
    public Object getItem(int position)
    {
        return listType.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 선택한 옵션의 각 셀(row)에서 사용하는 오른쪽삭제(x), 수량증감버튼, 수량입력 edittext, 옵션(계산형)버튼의 이벤트핸들러 설정(공통부분).
     * cellType = 4 , 5, 6 타입의 셀에서 사용하는 이벤트핸들러 설정
     * @param convertView = 각 타입의 convertview
     * @param cellType = 4(옵션형), 5(추가옵션형), 6(상품형)
     */
    public void setttingSelectedConvertView(final View convertView, final int cellType)
    {
        // 감소버튼
        convertView.findViewById(R.id.text_count_down).setOnClickListener(new View.OnClickListener()
        {
            // Decrement keeps optQty at 1 or more: at optQty 1, 1 - 1 > 0 is false so the value
            // stays 1, yet the listener is still notified so the drawer can react.
            @Override
            public void onClick(View v)
            {GAOnClickListener.onClick(v);
                try
                {
                    // The tag holds the row index written by getView on every bind; listeners are
                    // attached once per inflated view, so the tag is what makes a recycled view
                    // act on its current row.
                    int position = (int) v.getTag();
                    JSONObject item = (JSONObject) listData.get(position);
                    long orderCount = item.optLong("optQty");
                    if ((orderCount - 1) > 0)
                    {
                        item.put("optQty", (orderCount - 1));
                    }

                    onCellClickListener.onClick(cellType, v.getId(), position, item);
                } catch (Exception ex)
                {
                    Trace.e("ProductOptionAdapter", ex);
                }
            }
        });

        // 증가버튼
        convertView.findViewById(R.id.text_count_up).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {GAOnClickListener.onClick(v);
                try
                {
                    int position = (int) v.getTag();
                    JSONObject item = (JSONObject) listData.get(position);
                    long orderCount = item.optLong("optQty");
                    // Increment stops at 999: at 999 the test 999 >= 1000 fails and the value is
                    // left unchanged, though the listener is still called.
                    if (999 >= (orderCount + 1))
                    {
                        item.put("optQty", (orderCount + 1));
                    }

                    onCellClickListener.onClick(cellType, v.getId(), position, item);
                } catch (Exception ex)
                {
                    Trace.e("ProductOptionAdapter", ex);
                }
            }
        });

        // 옵션(계산형) 버튼
        if (convertView.findViewById(R.id.text_option_attribute_value_name) != null)
        {
            // The option value tap changes no data and passes the row payload so the drawer can
            // open its own handling.
            convertView.findViewById(R.id.text_option_attribute_value_name).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {GAOnClickListener.onClick(v);
                    try
                    {
                        int position = (int) v.getTag();
                        JSONObject item = (JSONObject) listData.get(position);

                        onCellClickListener.onClick(cellType, v.getId(), position, item);
                    } catch (Exception ex)
                    {
                        Trace.e("ProductOptionAdapter", ex);
                    }
                }
            });
        }

        // 주문수량 click reset textview
        final EditText edit = (EditText) convertView.findViewById(R.id.edit_order_count);
        // Replaces the soft keyboard with the shared keypad; returning true for every motion event
        // consumes the touch, so the EditText itself is not focused or edited directly.
        edit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View vEditText, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Position is captured at touch time, so the confirm handler built below
                    // writes to the row that was touched even if tags change later.
                    final int position = (int) vEditText.getTag();
                    KeyPadManager.getInstance().showInputView((EditText) convertView.findViewById(R.id.edit_order_count), KeyPadManager.MODE_INPUT.SELECTED_OPTION_COUNT, 0);

                    // The confirm button and keypad field belong to the Intro screen and are
                    // shared by all rows; setting their listeners on every touch makes the last
                    // touched row the one that receives the confirmed value.
                    Button btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btn_option_confirm);
                    final View.OnClickListener onConfirmClick = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {GAOnClickListener.onClick(v);
                            try
                            {
                                KeyPadManager.getInstance().hideInputView();

                                EditText option_keypad_edit = ((EditText) Intro.instance.findViewById(R.id.edit_option_input));

                                String countStr = option_keypad_edit.getText().toString();
                                // Empty keypad text leaves count at 0, which the range check below
                                // rejects, so optQty is not changed.
                                long count = 0;
                                if (!countStr.equals(""))
                                {
                                    count = Long.parseLong(countStr);
                                }

                                // 수량입력 edittext 값이 변경될 경우 listData에 설정
                                if (0 < count && 1000 > count)
                                {
                                	// Only counts 1 to 999 are stored, matching the limits of the
                                	// up and down buttons.
                                	JSONObject item = (JSONObject) listData.get(position);
                                	item.put("optQty", count);
                                }

                                ((EditText)vEditText).setText(option_keypad_edit.getText().toString());

                                // The id passed here is the confirm button's id, not the count
                                // field's, which is how the drawer can tell a keypad confirmation
                                // from a button tap.
                                onCellClickListener.onClick(cellType, v.getId(), position, (JSONObject) listData.get(position));
                            } catch (Exception ex)
                            {
                                Trace.e("ProductOptionAdapter", ex);
                            }
                        }
                    };
                    btnInputConfirm.setOnClickListener(onConfirmClick);

                    ((CustomEditText) Intro.instance.findViewById(R.id.edit_option_input)).setOnEditorActionListener(new TextView.OnEditorActionListener()
                    {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                        {
                            boolean result = false;
                            // Pressing Done on the keypad field runs the same confirm handler as
                            // the button, so both paths store and report the count the same way.
                            if (actionId == EditorInfo.IME_ACTION_DONE)
                            {
                                onConfirmClick.onClick(btnInputConfirm);
                                result = true;
                            }
                            return result;
                        }
                    });
                }

                // Returning true for all actions, not only ACTION_UP, keeps the EditText from
                // starting its own focus or selection handling.
                return true;
            }
        });


        // 옵션 입력값 클릭
        if (convertView.findViewById(R.id.text_option_input_value_name) != null)
        {
            // The input-option and calculated-option rows only report the tap with the row
            // payload; editing the values is left to the listener.
            convertView.findViewById(R.id.text_option_input_value_name).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {GAOnClickListener.onClick(v);
                    try
                    {
                        int position = (int) v.getTag();
                        onCellClickListener.onClick(cellType, v.getId(), position, (JSONObject) listData.get(position));
                    } catch (Exception ex)
                    {
                        Trace.e(ex);
                    }
                }
            });
        }

        // 옵션(계산형) 입력값 클릭
        if (convertView.findViewById(R.id.text_option_calculate_value_name) != null)
        {
            convertView.findViewById(R.id.text_option_calculate_value_name).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {GAOnClickListener.onClick(v);
                    try
                    {
                        int position = (int) v.getTag();
                        onCellClickListener.onClick(cellType, v.getId(), position, (JSONObject) listData.get(position));
                    } catch (Exception ex)
                    {
                        Trace.e(ex);
                    }
                }
            });
        }

    }

    /*
     * 계산형 옵션 입력값을 '옵션명 값 단위 x 옵션명 값 단위' 형태의 문자열로 만든다
     */
    public static String getCalDisplayName(JSONArray calList, JSONArray calText)
    {
        // Needs each calList entry to carry calcOptInfo with a list of at least two option
        // objects; calText index 0 and 1 fill the first and second dimension.
        String display = "";
        // Each pass overwrites display, so with several calList entries only the last one shapes
        // the result.
        for (int i = 0; calList != null && i < calList.length(); i++)
        {
            JSONArray list = calList.optJSONObject(i).optJSONObject("calcOptInfo").optJSONArray("list");
            String optName1 = list.optJSONObject(0).optString("optionNm");
            String optName2 = list.optJSONObject(1).optString("optionNm");
            String calcOptUnit = calList.optJSONObject(i).optJSONObject("calcOptInfo").optString("calcOptUnit");

            // For example names W and H, calText ["10", "20"] and unit cm give "W 10 cm x H 20
            // cm".
            display = optName1 + " " + calText.optString(0) + " " + calcOptUnit + " x " + optName2 + " " + calText.optString(1) + " " + calcOptUnit;
        }
        return display;
    }

    /**
     * <p>입력옵션에 대하여 연결된 값설정</p>
     *
     * @param C_convertView = 각 타입의 convertview
     * @param C_rowData = row 데이터 값
     */
    public void makeOptionInput(View C_convertView, JSONObject C_rowData)
    {
        // 입력값 설정
        if (data.has("inputList") && data.optJSONArray("inputList").length() > 0)
        {
            // Reads the required inputs from the adapter's data and the entered values from the
            // row, so data must be set before any row is bound.
            boolean inputComplete = true;
            JSONArray inputText = C_rowData.optJSONArray("inputText");
            if (inputText == null)
            {
                inputComplete = false;
            }

            // A row counts as complete only if it has exactly as many entries as inputList; three
            // required inputs with two entered leave the prompt text showing.
            if (inputText != null && inputText.length() != data.optJSONArray("inputList").length())
            {
                inputComplete = false;
            }

            String msg = "";
            // Entries are joined with " / ", so ["red", "L"] displays as "red / L"; one blank or
            // whitespace-only entry makes the whole input incomplete.
            for (int i = 0; inputText != null && i < inputText.length(); i++)
            {
                if (i > 0)
                {
                    msg += " / ";
                }
                msg += inputText.optString(i);

                if (inputText.optString(i).trim().equals(""))
                {
                    inputComplete = false;
                }
            }

            if (inputComplete)
            {
                ((TextView) C_convertView.findViewById(R.id.text_option_input_value_name)).setText(msg);
            } else
            {
                ((TextView) C_convertView.findViewById(R.id.text_option_input_value_name)).setText("옵션을 입력해주세요");
            }

            // The input section is shown whenever the option data defines inputs, even before any
            // value is entered, and hidden otherwise.
            C_convertView.findViewById(R.id.linear_option_input).setVisibility(View.VISIBLE);
        } else
        {
            C_convertView.findViewById(R.id.linear_option_input).setVisibility(View.GONE);
        }

        // 옵션(계산형) 입력값 설정
        if (data.has("calList") && data.optJSONArray("calList").length() > 0)
        {
            JSONArray calList = data.optJSONArray("calList");
            JSONArray calText = C_rowData.optJSONArray("calText");

            boolean calComplete = true;
            String display = ""; // 입력옵션에 따라 'M 옵션이름 규격단위 x L 옵션이름 규격단위' 형태로 display 필요
            // Both dimensions must be present and non-blank; a calText of ["10", ""] keeps the
            // prompt instead of building a display name.
            if (calText == null || !(calText.length() >= 2) || calText.optString(0).trim().equals("") || calText.optString(1).trim().equals(""))
            {
                calComplete = false;
            } else
            {
                display = getCalDisplayName(calList, calText);
            }

            if (calComplete)
            {
                ((TextView) C_convertView.findViewById(R.id.text_option_calculate_value_name)).setText(display);
            } else
            {
                ((TextView) C_convertView.findViewById(R.id.text_option_calculate_value_name)).setText("옵션(계산형)을 입력해주세요");
            }

            // Like the input section, the calculated section's visibility follows the option data,
            // not whether this row has values.
            C_convertView.findViewById(R.id.linear_option_calc).setVisibility(View.VISIBLE);
        } else
        {
            C_convertView.findViewById(R.id.linear_option_calc).setVisibility(View.GONE);
        }
    }

    /**
     * list 아이템 화면 표시(View)를 생성한다.
     *
     * @param position = ListView의 position
     * @param convertView = cell에 매핑할 convertView
     * @param parent = ListView
     * @return View = cell에 매핑된 전체 View(셀)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	// The view type decides both which layout is inflated and how the payload is cast, so a
    	// payload of the wrong kind for its type falls through to the catch below.
    	int viewType = getItemViewType(position);
        try
        {

            switch (viewType)
            {
                // Type 0 payloads are the header strings added by setData.
                case 0: // 옵션
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.product_option_name_cell, null);
                    }
                    ((TextView) convertView.findViewById(R.id.text)).setText((String) listData.get(position));
                    // Only the first row shows purchase limits; for example a limit prefix, max 5
                    // and min 2 give the max part with the prefix before 5, then " / ", then the
                    // min part with 2.
                    if ( position==0 )
                    {
                        String dispText = "";
                        if (productData.has("selLimitQty"))
                        {
                            String selLimitStr = productData.optString("selLimitStr");

                            if (selLimitStr != null && !selLimitStr.equals(""))
                            {
                                dispText += selLimitStr + " ";
                            }

                            // The optional prefix sits between the label and the number because
                            // dispText holds only the prefix with a trailing space at this point.
                            dispText = "최대구매수량 : " + dispText + productData.optString("selLimitQty") + "개";
                        }

                        if (productData.has("selMinLimitQty"))
                        {
                            if (!"".equals(dispText))
                            {
                                dispText += " / ";
                            }
                            dispText += "최소구매수량 " + productData.optString("selMinLimitQty") + "개";
                        }

                        // With neither limit key present the second line is hidden.
                        if (!"".equals(dispText))
                        {
                            ((TextView) convertView.findViewById(R.id.text2)).setText(dispText);
                            convertView.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                        } else
                        {
                            convertView.findViewById(R.id.text2).setVisibility(View.GONE);
                        }
                    }
                    break;

                case 1: // 상품 목록 하단 버튼
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_option_cell, null);
                    }
                    break;

                case 2: // 추가구성상품
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.padding15_thin_button_01, null);
                        // The click listener is set only when the view is inflated; the position
                        // is read from the tag that is refreshed on each bind below.
                        convertView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {GAOnClickListener.onClick(v);
                                try
                                {
                                    int pp = (int) v.getTag();

                                    // Passes -1 as the view id and the whole option data object,
                                    // which is the type 2 payload set in setData.
                                    onCellClickListener.onClick(2, -1, pp, (JSONObject) listData.get(pp));
                                } catch (Exception ex)
                                {
                                    Trace.e("ProductOptionAdapter", ex);
                                }
                            }
                        });
                    }
                    convertView.setTag(position);
                    break;

                case 3: // [선택]클릭하라는 메시지
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.padding15_thin_button_04, null);
                        // Reports a select-prompt tap with a null payload, since this row has no
                        // item of its own.
                        convertView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {GAOnClickListener.onClick(v);
                                try
                                {
                                    ((Integer) v.getTag()).intValue();
                                    onCellClickListener.onClick(3, -1, position, null);
                                } catch (Exception ex)
                                {
                                    Trace.e("ProductOptionAdapter", ex);
                                }
                            }
                        });
                    }
                    convertView.setTag(position);
                    ((TextView) convertView.findViewById(R.id.text)).setText((String) listData.get(position));
                    break;

                case 4: // [선택]클릭하면 선택된 옵션
                {
                    // Handlers are wired only on the first inflate; every later bind re-tags the
                    // child views so those handlers index the current row.
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.product_option_selected_cell, null);
                        setttingSelectedConvertView(convertView, 4);
                    }
                    convertView.setTag(position); // 선택된 옵션 클릭시 선택옵션제거용

                    convertView.findViewById(R.id.edit_order_count).setTag(position);
                    convertView.findViewById(R.id.text_count_down).setTag(position);
                    convertView.findViewById(R.id.text_count_up).setTag(position);
                    convertView.findViewById(R.id.text_option_attribute_value_name).setTag(position);

                    // Selected option payloads are JSONObjects; with calculated options the
                    // display name is followed by the dimension text, or by an empty string while
                    // incomplete.
                    JSONObject item = (JSONObject) listData.get(position);
                    // 옵션명 설정
                    if (data.has("calList") && data.optJSONArray("calList").length() > 0)
                    {
                        JSONArray calList = data.optJSONArray("calList");
                        JSONArray calText = item.optJSONArray("calText");

                        String optionTitle = "";
                        if (calText != null && calText.length() >= 2 && !calText.optString(0).trim().equals("") && !calText.optString(1).trim().equals(""))
                        {
                            optionTitle = getCalDisplayName(calList, calText);
                        }

                        ((TextView) convertView.findViewById(R.id.text)).setText(item.optString("optDispName") + " " + optionTitle);
                    }
                    else
                    {
                        ((TextView) convertView.findViewById(R.id.text)).setText(item.optString("optDispName"));
                    }

                    // 주문수량 설정
                    ((EditText) convertView.findViewById(R.id.edit_order_count)).setText("" + item.optInt("optQty"));

                    // 선택옵션 가격 설정
                    if (item.has("SELECTED_COUPON_TOTAL_AMT"))
                    {
                        ((TextView) convertView.findViewById(R.id.text_option_attribute_value_price)).setText(CellCreator.commaInEvery3Digit("" + item.optString("SELECTED_COUPON_TOTAL_AMT")));
                    } else
                    {
                        // Without a coupon total the price is quantity times unit price plus
                        // quantity times calResult; for example optQty 2, price 1000 and calResult
                        // 500 give 2000 + 1000 = 3000 before formatting.
                        long price = item.optLong("optQty") * item.optLong("price");
                        if (item.has("calResult"))
                        {
                            price += item.optLong("optQty") * item.optLong("calResult");
                        }
                        ((TextView) convertView.findViewById(R.id.text_option_attribute_value_price)).setText(CellCreator.commaInEvery3Digit(Long.toString(price)));
                    }

                    // 입력 옵션 클릭
                    convertView.findViewById(R.id.text_option_input_value_name).setTag(position);

                    // 계산형 옵션 클릭
                    convertView.findViewById(R.id.text_option_calculate_value_name).setTag(position);

                    // 입력값 설정
                    makeOptionInput(convertView, item);

                    // animationYN is a one-shot flag: it is set to N before animating so a later
                    // rebind of the same row does not replay it, and the animation runs only on
                    // API 11 or later.
                    if ("Y".equals(item.optString("animationYN")))
                    {
                        item.put("animationYN", "N");
                        if( Build.VERSION.SDK_INT >= 11 )
                        {
                            ((SelectAnimationLinearLayout)convertView).SetSelectAnimaion();
                        }
                    }
                }
                break;

                case 5: // [선택]추가옵션 클릭하면 선택된 옵션
                {
                    if (convertView == null)
                    {
                        // Selected add-on rows use their own layout but the same shared handlers,
                        // with cell type 5 so the listener can tell them apart.
                        convertView = LayoutInflater.from(context).inflate(R.layout.product_option_selected_add_option_cell, null);
                        setttingSelectedConvertView(convertView, 5);
                    }
                    convertView.setTag(position); // 선택된 옵션 클릭시 선택옵션제거용

                    convertView.findViewById(R.id.edit_order_count).setTag(position);
                    convertView.findViewById(R.id.text_count_down).setTag(position);
                    convertView.findViewById(R.id.text_count_up).setTag(position);
                    convertView.findViewById(R.id.text_option_attribute_value_name).setTag(position);

                    // Add-on names get a fixed prefix, and their price is quantity times unit
                    // price with no coupon or calResult term.
                    JSONObject item = (JSONObject) listData.get(position);
                    // 옵션명 설정
                    ((TextView) convertView.findViewById(R.id.text)).setText("(추가)" + item.optString("optDispName"));

                    // 주문수량 설정
                    ((EditText) convertView.findViewById(R.id.edit_order_count)).setText("" + item.optLong("optQty"));

                    // 선택옵션 가격 설정
                    ((TextView) convertView.findViewById(R.id.text_option_attribute_value_price)).setText(CellCreator.commaInEvery3Digit("" + item.optLong("optQty") * item.optLong("price")));

                    if ("Y".equals(item.optString("animationYN")))
                    {
                        item.put("animationYN", "N");
                        if( Build.VERSION.SDK_INT >= 11 )
                        {
                            ((SelectAnimationLinearLayout)convertView).SetSelectAnimaion();
                        }
                    }
                }
                break;

                case 6: // 상품
                {
                    if (convertView == null)
                    {
                        // The product row reuses the shared count handlers with cell type 6; its
                        // title comes from productData rather than from the row payload.
                        convertView = LayoutInflater.from(context).inflate(R.layout.product_option_product_cell, null);
                        setttingSelectedConvertView(convertView, 6);
                    }
                    // The text_option_attribute_value_name view is not tagged for this type, since
                    // the shared setup only wires it when the layout contains it.
                    convertView.setTag(position); // 선택된 옵션 클릭시 선택옵션제거용

                    convertView.findViewById(R.id.text_count_down).setTag(position);
                    convertView.findViewById(R.id.text_count_up).setTag(position);

                    JSONObject item = (JSONObject) listData.get(position);

                    // 주문수량 설정
                    convertView.findViewById(R.id.edit_order_count).setTag(position);
                    ((EditText) convertView.findViewById(R.id.edit_order_count)).setText("" + item.optLong("optQty"));

                    // 입력 옵션 클릭
                    convertView.findViewById(R.id.text_option_input_value_name).setTag(position);

                    // 계산형 옵션 클릭
                    convertView.findViewById(R.id.text_option_calculate_value_name).setTag(position);

                    // 입력값 설정
                    makeOptionInput(convertView, item);

                    // 옵션명 설정
                    ((TextView) convertView.findViewById(R.id.text)).setText(productData.optString("prdNm").trim());

                    // When impdSoldoutYn is Y, the remaining stock count from stckQty is shown
                    // next to the fixed label; otherwise the notice is hidden.
                    TextView txtImpd = (TextView) convertView.findViewById(R.id.text_impd_info);
                    if ("Y".equals(item.optString("impdSoldoutYn")))
                    {
                        txtImpd.setVisibility(View.VISIBLE);
                        txtImpd.setText("매진임박(" + item.optLong("stckQty") + "개)");
                    }
                    else
                    {
                        txtImpd.setVisibility(View.GONE);
                    }

                }
                break;

                case 8: // 빈공간
                    if (convertView == null)
                    {
                        convertView = LayoutInflater.from(context).inflate(R.layout.padding15_thin, null);
                    }
                    break;

                // Types with no case, such as type 7, return the recycled view unchanged, which
                // may be null for a fresh row.
                default:
                    break;
            }
        } catch (Exception ex)
        {
            Trace.e("ProductOptionAdapter", ex);
            // After a failure the recycled view is returned as is, or a plain header cell is
            // inflated, so getView does not return null from this path.
            if ( convertView == null )
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.product_option_name_cell, null);
            }
        }

        // Records the view under its position on every bind, including views reused from other
        // positions.
        convertViews.put(position, convertView);
        return convertView;
    }

    public List<Integer> getTabTypeList()
    {
        return listType;
    }

    public List<Object> getTabDataList()
    {
        return listData;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * Reinserts the saved add-on rows at the same start index and empties the backup; if nothing
     * is hidden it only refreshes the list.
     */
    public void showAddOption()
    {
        if (!listTypeBackUp.isEmpty() && fromAddOptionIndex != -1)
        {
            listType.addAll(fromAddOptionIndex, listTypeBackUp);
            listData.addAll(fromAddOptionIndex, listDataBackUp);
            listTypeBackUp.clear();
            listDataBackUp.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * The range is fixed in setData, so it points at the add-on rows only while the rows before
     * fromAddOptionIndex keep their count.
     */
    public void hideAddOption()
    {
        if (listTypeBackUp.isEmpty() && fromAddOptionIndex != -1)
        {
            // Copies the rows to the backup first, because removal shifts the indices that the
            // copy would otherwise read.
            for (int i = fromAddOptionIndex; i <= toAddOptionIndex; i++)
            {
                listTypeBackUp.add(listType.get(i));
                listDataBackUp.add(listData.get(i));
            }

            // Removes at the same start index once per row in the range, since each removal shifts
            // the next add-on row into that slot; rows [0, 3, 2] with range 2 to 2 become [0, 3].
            for (int i = fromAddOptionIndex; i <= toAddOptionIndex; i++)
            {
                listType.remove(fromAddOptionIndex);
                listData.remove(fromAddOptionIndex);
            }
        }

        notifyDataSetChanged();
    }
}
