/*
 * Lists the devices returned by the push API's approved-device query and lets the user unlink one.
 * Each onResume shows the progress overlay and starts AsyncTaskSelectDevice, which fetches the
 * list through PushAPIUtil on a background thread, wraps the JSON in PushDeviceRootData and, on
 * success, hands its device list to PushDeviceAdapter through updateUI. Every unlink button
 * carries its row's PushDeviceData as a tag. After a confirmation dialog, requestUnlinkDevice
 * marks that device inactive and AsyncTaskUpdateDevice sends it to the server, whose reply again
 * goes through updateUI. A failed list fetch shows a toast and closes the screen after a short
 * delay, while a failed update only shows a toast.
 */
package com.skplanet.renvadex.global.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.network.NetworkException;
import skt.tmall.mobile.network.RequestException;
import skt.tmall.mobile.push.PushAPIUtil;
import skt.tmall.mobile.push.PushCommonUtil;
import skt.tmall.mobile.push.domain.PushDeviceData;
import skt.tmall.mobile.push.domain.PushDeviceRootData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import com.skplanet.renvadex.global.R;

public class PushDeviceActivity extends HBBaseActivity {

    private ListView mListView;
    private PushDeviceAdapter mAdapter;
    private ViewGroup mProgressLayout;

    private View mBtnNaviBarLeft;
    private TextView mTxtNaviBarTitle;
    private TextView mBtnNaviBarRight;

    /**
     * Last reply passed to updateUI; replaced by each non-null result.
     */
    private PushDeviceRootData mRootData = null;
    /**
     * Kept so onDestroy can cancel them; each request call replaces the reference with a fresh
     * task, since an AsyncTask instance can be executed only once.
     */
    private AsyncTaskSelectDevice mTaskSelectDevice = null;
    private AsyncTaskUpdateDevice mTaskUpdateDevice = null;

    /**
     * 연결 해제 버튼 클릭 리스너
     */
    private View.OnClickListener mDeviceUnlinkOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GAOnClickListener.onClick(v);

            // The tag is rebound in getView on every bind, so even a recycled button yields the
            // device of the row it now shows; a null tag, left when a row has no data, ends in the
            // error log.
            final Object tag = v.getTag();

            if (tag != null && tag instanceof PushDeviceData) {
                final PushDeviceData pushDeviceData = (PushDeviceData) tag;

                final AlertUtil alert = new AlertUtil(PushDeviceActivity.this, R.string.dialog_device_unlink);
                alert.setPositiveButton(R.string.rightbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is closed first, then the unlink request starts and shows the
                        // progress overlay.
                        requestUnlinkDevice(pushDeviceData);
                    }
                });
                alert.setNegativeButton(R.string.leftbtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show(PushDeviceActivity.this);
            } else {
                Trace.e("11st-PushDeviceActivity", "Fail to get PushDeviceData match unlink button.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blow_push_device_activity);
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);

        initLayout();
        GATracker.sendScreenView("설정>디바이스관리");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list current when the screen comes back to the
        // front; the overlay covers the list until onPostExecute hides it.
        this.changeRunningStatus(true);
        this.requestSelectApprovedDevices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // cancel(true) may interrupt the fetch thread, while cancel(false) lets a running update
        // reach the server; in both cases AsyncTask calls onCancelled instead of onPostExecute, so
        // no toast or list update touches the destroyed activity.
        if (mTaskSelectDevice != null) {
            mTaskSelectDevice.cancel(true);
        }
        if (mTaskUpdateDevice != null) {
            mTaskUpdateDevice.cancel(false);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Skips the superclass back handling and closes directly, so the exit animation set in
        // finish applies.
        finish();
    }

    /**
     * Layout 초기화.
     */
    public void initLayout() {
        mTxtNaviBarTitle = (TextView) findViewById(R.id.txt_titlebar);
        mTxtNaviBarTitle.setText(R.string.title_device_linkage);

        mBtnNaviBarLeft = this.findViewById(R.id.lbtn_titlebar);
        mBtnNaviBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                onBackPressed();
            }
        });

        mBtnNaviBarRight = (TextView) findViewById(R.id.rbtn_titlebar);
        mBtnNaviBarRight.setVisibility(View.GONE);

        mListView = (ListView) findViewById(R.id.listview_device);
        mAdapter = new PushDeviceAdapter(this);
        // The adapter starts with no data, so the list stays empty (getCount returns 0) until the
        // first fetch succeeds.
        mListView.setAdapter(mAdapter);

        mProgressLayout = (ViewGroup) findViewById(R.id.layout_progress);
    }

    /**
     * 진행 상태 변경.
     *
     * @param isRunning true : progress 표시, false : progress 숨김
     */
    public void changeRunningStatus(boolean isRunning) {
        if (isRunning) {
            mProgressLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * [디바이스목록 조회] 서버 요청.
     */
    public void requestSelectApprovedDevices() {
        this.changeRunningStatus(true);

        // A new task on each call; a second call while one is running starts another, and only the
        // latest is kept for cancellation.
        mTaskSelectDevice = new AsyncTaskSelectDevice();
        mTaskSelectDevice.execute();
    }

    /**
     * [디바이스연결 해제] 서버 요청.
     *
     * @param pushDeviceData [디바이스점유-조회]API 로 가져온 등록된 디바이스 info data
     */
    public void requestUpdateApprovedDevice(PushDeviceData pushDeviceData) {
        this.changeRunningStatus(true);

        mTaskUpdateDevice = new AsyncTaskUpdateDevice();
        // Sends the same PushDeviceData object held by the adapter, already changed by
        // requestUnlinkDevice.
        mTaskUpdateDevice.execute(pushDeviceData);
    }

    /**
     * 딜레이를 준 activity finish.
     * toast 가 보여 지고 액티비티가 종료하기 위해.
     */
    public void finishAfterDelay() {
        // Skipped when the activity is already finishing, so repeated error paths do not post more
        // finish calls; the Handler is created on the main thread because this is called from
        // onPostExecute.
        if (this.isFinishing() == false) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PushDeviceActivity.this.finish();
                }
            }, 600);
        }
    }

    /**
     * [디바이스연결 해제]API 및 [디바이스리스트]API 결과에 따른 UI 갱신.
     */
    public void updateUI(PushDeviceRootData data) {
        // A null reply leaves both mRootData and the shown list as they were; otherwise the
        // adapter stores whatever list getDevices returns and redraws.
        if (data != null) {
            mRootData = data;

            if (mRootData != null) {
                mAdapter.setData(mRootData.getDevices());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 디바이스 연결 해제.
     *
     * @param pushDeviceData [디바이스점유-조회]API 로 가져온 등록된 디바이스 info data
     */
    public void requestUnlinkDevice(PushDeviceData pushDeviceData) {
        if (pushDeviceData != null) {
            this.changeRunningStatus(true);
            // The flag is set on the list's own object before the request is sent; the shown list
            // is replaced only when the server reply carries error code "0".
            pushDeviceData.setPushActive(false);
            requestUpdateApprovedDevice(pushDeviceData);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * 디바이스 목록 Custom Adapter.
     */
    public class PushDeviceAdapter extends BaseAdapter {
        private Context mContext;
        private List<PushDeviceData> mData;

        public PushDeviceAdapter(Context context) {
            mContext = context;
        }

        public void setData(List<PushDeviceData> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is the state until the first successful fetch.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData != null ? mData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; the adapter declares no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vgItem;
            Button btnUnlink;

            // The unlink listener is attached only when a row view is first inflated; recycled
            // views keep it, and only the texts, enabled state and tag are rebound below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vgItem = (ViewGroup) inflater.inflate(R.layout.blow_push_device_item, null);
                btnUnlink = (Button) vgItem.findViewById(R.id.btn_device_unlink);
                btnUnlink.setOnClickListener(mDeviceUnlinkOnClickListener);
            } else {
                vgItem = (ViewGroup) convertView;
                btnUnlink = (Button) vgItem.findViewById(R.id.btn_device_unlink);
            }

            // These defaults leave both texts blank and the tag null when position has no matching
            // entry in mData.
            String log_name = "";
            String log_net = "";
            PushDeviceData deviceData = null;

            if (mData != null && mData.size() > position) {
                deviceData = mData.get(position);

                if (deviceData != null) {
                    log_name = deviceData.getModelNm();
                    log_net = deviceData.getDesc();
                    btnUnlink.setEnabled(deviceData.isEnabled());
                }

                // 현재 디바이스인 경우 버튼 문구를 다르게 표시
                if (deviceData != null && PushCommonUtil.getDeviceId(PushDeviceActivity.this).equals(deviceData.getDeviceId())) {
                    btnUnlink.setText(R.string.btn_push_device_this);
                } else {
                    btnUnlink.setText(R.string.btn_push_device_other);
                }
            }

            TextView txtLog_name = (TextView) vgItem.findViewById(R.id.txt_log_name);
            txtLog_name.setText(log_name);

            TextView txtLog_net = (TextView) vgItem.findViewById(R.id.txt_log_net);
            txtLog_net.setText(log_net);

            // Set on every bind, so the shared click listener resolves the device of the row now
            // shown.
            btnUnlink.setTag(deviceData);

            return vgItem;
        }
    }

    public class AsyncTaskSelectDevice extends AsyncTask<Void, Integer, Integer> {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute on the
         * main thread only after doInBackground returns, so these fields need no locking.
         */
        PushDeviceRootData data = null;
        String errMsg = "";

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes: 0 for success, -1 for RequestException (its message is shown to the
            // user), -2 for NetworkException, -3 for JSONException; onPostExecute maps each one to
            // a toast.
            int resultCode = 0;

            try {
                // Blocking network call, safe here off the main thread; the parsed root supplies
                // the error code, error message and device list used later.
                final JSONObject jo = PushAPIUtil.selectApprovedDevices(PushDeviceActivity.this);
                data = new PushDeviceRootData(jo);

            } catch (RequestException e) {
                resultCode = -1;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);

            } catch (NetworkException e) {
                resultCode = -2;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);

            } catch (JSONException e) {
                resultCode = -3;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Every failure closes the screen through finishAfterDelay, since there is nothing to
            // show without a list; the progress overlay is hidden afterwards in each case.
            switch (resultCode) {
                case -3:
                    Toast.makeText(PushDeviceActivity.this, R.string.err_parsing, Toast.LENGTH_LONG).show();
                    finishAfterDelay();
                    break;
                case -2:
                    Toast.makeText(PushDeviceActivity.this, R.string.err_server, Toast.LENGTH_LONG).show();
                    finishAfterDelay();
                    break;
                case -1:
                    Toast.makeText(PushDeviceActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    finishAfterDelay();
                    break;
                case 0:
                    // A call with no exception is not enough: the server's own error code must be
                    // "0", otherwise its error message is shown and the screen closes.
                    if (data != null && "0".equals(data.getErrCode())) {
                        updateUI(data);
                    } else {
                        if (data != null) {
                            Toast.makeText(PushDeviceActivity.this, data.getErrMsg(), Toast.LENGTH_LONG).show();
                        }
                        finishAfterDelay();
                    }
                    break;
            }
            changeRunningStatus(false);
        }
    }

    public class AsyncTaskUpdateDevice extends AsyncTask<PushDeviceData, Integer, Integer> {
        PushDeviceRootData data = null;
        String errMsg = "";

        @Override
        protected Integer doInBackground(PushDeviceData... params) {
            int resultCode = 0;

            try {
                // Passes null when no parameter array is given; requestUpdateApprovedDevice always
                // supplies exactly one device.
                PushDeviceData pushDeviceData = (params != null) ? params[0] : null;
                final JSONObject jo = PushAPIUtil.updateApprovedDevice(PushDeviceActivity.this, pushDeviceData);
                data = new PushDeviceRootData(jo);

            } catch (RequestException e) {
                resultCode = -1;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);

            } catch (NetworkException e) {
                resultCode = -2;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);

            } catch (JSONException e) {
                resultCode = -3;
                errMsg = e.getMessage();
                Trace.e("11st-PushDeviceActivity", e.toString(), e);

            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Unlike the list fetch, update failures only show a toast and keep the screen open
            // with the current list.
            switch (resultCode) {
                case -3:
                    Toast.makeText(PushDeviceActivity.this, R.string.err_parsing, Toast.LENGTH_LONG).show();
                    break;
                case -2:
                    Toast.makeText(PushDeviceActivity.this, R.string.err_server, Toast.LENGTH_LONG).show();
                    break;
                case -1:
                    Toast.makeText(PushDeviceActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    break;
                case 0:
                    // With error code "0", the device list in this reply replaces the adapter
                    // data.
                    if (data != null) {
                        if ("0".equals(data.getErrCode())) {
                            updateUI(data);
                        } else {
                            Toast.makeText(PushDeviceActivity.this, data.getErrMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
            // Hidden after every outcome, including replies with a non-zero server error code.
            changeRunningStatus(false);
        }
    }
}
