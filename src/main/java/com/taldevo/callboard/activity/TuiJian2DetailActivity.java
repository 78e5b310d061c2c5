/*
 * Shows a pull-to-refresh list of recommended users for one column and lets the user follow or
 * unfollow each one. The column id, title and coordinates arrive as intent extras, and getTuiJian
 * posts the column id and current page to the RecommendList endpoint, appending every returned
 * item to the shared list. Row taps reach jiaguanzhu_handler or quxiaoguanzhu_handler as messages
 * whose what is the row position, and those post to the Follow or UnFollow endpoint. After a reply
 * they update the item's follow flag and redraw through refreshHandler, then close the progress
 * dialog and overlay through pd_dismiss_handler.
 */
package com.taldevo.callboard.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bt.liankouyu.R;
import com.taldevo.activity.ZuniActivity;
import com.taldevo.callboard.bean.TuiJianListItem;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase;
import com.taldevo.callboard.widget.pulltorefresh.PullToRefreshListView;
import com.taldevo.common.BaiDuLocationModel;
import com.taldevo.common.BaiduLocation;
import com.taldevo.http.HttpAddress;
import com.taldevo.http.HttpClient;
import com.taldevo.http.HttpResult;
import com.taldevo.im.ImageHelper;
import com.taldevo.im.MessageHelper;
import com.taldevo.model.Static;
import com.taldevo.socket.tcp.HandlerEvent;
import com.taldevo.weibo.common.WeiBoTool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class TuiJian2DetailActivity extends ZuniActivity
{

    /**
     * onCreate reads the extras with the same literal strings, so renaming a key means changing
     * both places.
     */
    public static final String COLUMN_ID = "columnid";
    public static final String COLUMN_NAME = "columnname";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    private int columnId;
    private String columnName;
    private double lat;
    private double lng;
    private PullToRefreshListView lv_tuijian_detail;
    private TextView tv_title;
    private LinkedList<TuiJianListItem> list;
    private RelativeLayout rl_zhezhao;
    private RelativeLayout rl_dialog;
    private Button btn_ok;
    private Button btn_cancel;
    private TuijianAdapter adapter;
    /**
     * All three endpoints take form parameters through HttpClient.PostData: RecommendList gets id
     * and page, and Follow and UnFollow get UserID.
     */
    private final String DETAIL_URL = HttpAddress.SERVER_ADDRESS + "Api/User/RecommendList";
    private final String ADDFANS_URL = HttpAddress.SERVER_ADDRESS + "Api/User/Follow";
    private final String DELETEFANS_URL = HttpAddress.SERVER_ADDRESS + "Api/User/UnFollow";
    private boolean isAdd;
    private int scrollType;
    /**
     * Next page to request; starts at 1 and moves forward only after a successful reply that
     * carried at least one item.
     */
    private int page;
    SimpleDateFormat format;
    /**
     * pd is the loading dialog opened in onCreate; gzDialog is created lazily and shared by follow
     * and unfollow, with only its message text changed.
     */
    ProgressDialog pd;
    ProgressDialog gzDialog;
    private long minTime;
    private Handler pd_dismiss_handler;
    private Handler jiaguanzhu_handler;
    private Handler quxiaoguanzhu_handler;
    /**
     * Any message redraws the list, so callers can post with a delay after changing an item's
     * follow state.
     */
    private Handler refreshHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }

    };

    public TuiJian2DetailActivity()
    {
        isAdd = false;
        scrollType = 0;
        page = 1;
        // Only message 2020 is handled; both dialogs are checked because either may be up, and the
        // overlay is hidden only when a dialog was actually showing.
        pd_dismiss_handler = new Handler() {

            public void handleMessage(Message msg)
            {
                // 2020: hide whichever progress dialog is showing, together with the overlay
                if(msg.what == 2020)
                {
                    if(pd != null && pd.isShowing())
                    {
                        pd.dismiss();
                        rl_zhezhao.setVisibility(View.GONE);
                    }
                    if(gzDialog != null && gzDialog.isShowing())
                    {
                        gzDialog.dismiss();
                        rl_zhezhao.setVisibility(View.GONE);
                    }
                }
            }

        };
        // msg.what carries the list position of the tapped row, set by the adapter's click
        // listener.
        jiaguanzhu_handler = new Handler() {

            public void handleMessage(Message msg)
            {
                // When HttpClient.showLogin returns false the tap is dropped and no dialog or
                // request is made.
                if(!HttpClient.showLogin(getApplicationContext()))
                    return;
                final int position;
                HandlerEvent addfans_handler;
                position = msg.what;
                // Non-cancelable, so the user cannot leave the dialog until pd_dismiss_handler
                // closes it.
                if(gzDialog == null)
                {
                    gzDialog = new ProgressDialog(TuiJian2DetailActivity.this);
                    gzDialog.setCancelable(false);
                    gzDialog.setIndeterminate(false);
                }
                gzDialog.setMessage(getResources().getString(R.string.正在关注此人));
                gzDialog.show();
                addfans_handler = new HandlerEvent<Integer>() {

                    public void handleMessage(HttpResult<Integer> result)
                    {
                        // Runs for every result code, so the dialog always closes about 200 ms
                        // after the reply.
                        pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200L);
                        // Result 0 is success and result 1 shows the server's own message. For any
                        // other code, the generic network-failure toast is shown unless the code
                        // is 101, which is silent.
                        switch(result.Result)
                        {
                        case 0:
                            // The new follow state comes from the reply's Data value instead of a
                            // fixed number, so the row shows whatever state the server reports.
                            list.get(position).setIsFollowed(result.Data.intValue());
                            refreshHandler.sendEmptyMessageDelayed(0, 200L);
                            Toast.makeText(TuiJian2DetailActivity.this, getResources().getString(R.string.关注成功互相关注后ta会显示在好友列表里), Toast.LENGTH_SHORT).show();
                            MessageHelper.getFriendList();
                            isAdd = true;
                            return;

                        case 1:
                            Toast.makeText(TuiJian2DetailActivity.this, result.Message, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(result.Result != 101)
                            Toast.makeText(TuiJian2DetailActivity.this, getResources().getString(R.string.网络连接失败请检查您的网络), Toast.LENGTH_SHORT).show();
                    }

                };
                HashMap params = new HashMap();
                // position was captured when the message arrived, so the request and the later
                // update both target the same list index.
                params.put("UserID", list.get(position).getUserID());
                HttpClient.PostData(TuiJian2DetailActivity.this, ADDFANS_URL, params, addfans_handler, Integer.class);
            }

        };
        // Instead of posting at once, this shows the in-layout confirm box and binds its buttons
        // to the tapped position.
        quxiaoguanzhu_handler = new Handler() {

            public void handleMessage(Message msg)
            {
                if(!HttpClient.showLogin(getApplicationContext()))
                    return;
                final int position;
                rl_zhezhao.setVisibility(View.VISIBLE);
                rl_dialog.setVisibility(View.VISIBLE);
                // Clearing the old listeners first means a confirm box reopened for another row
                // never keeps the previous row's position.
                btn_ok.setOnClickListener(null);
                btn_cancel.setOnClickListener(null);
                position = msg.what;
                btn_ok.setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v)
                    {
                        HandlerEvent deletefans_handler;
                        // Only the box is hidden here; the overlay stays up under the progress
                        // dialog until pd_dismiss_handler removes both.
                        rl_dialog.setVisibility(View.GONE);
                        if(gzDialog == null)
                        {
                            gzDialog = new ProgressDialog(TuiJian2DetailActivity.this);
                            gzDialog.setCancelable(false);
                            gzDialog.setIndeterminate(false);
                        }
                        gzDialog.setMessage(getResources().getString(R.string.正在取消关注此人));
                        gzDialog.show();
                        deletefans_handler = new HandlerEvent<Object>() {

                            public void handleMessage(HttpResult<Object> result)
                            {
                                pd_dismiss_handler.sendEmptyMessageDelayed(2020, 200L);
                                switch(result.Result)
                                {
                                case 0:
                                    // On success the flag is set to 0 locally, which makes the row
                                    // show the follow control again on the next redraw.
                                    list.get(position).setIsFollowed(0);
                                    refreshHandler.sendEmptyMessageDelayed(0, 200L);
                                    MessageHelper.getFriendList();
                                    isAdd = true;
                                    return;

                                case 1:
                                    Toast.makeText(TuiJian2DetailActivity.this, result.Message, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if(result.Result != 101)
                                    Toast.makeText(TuiJian2DetailActivity.this, getResources().getString(R.string.网络连接失败请检查您的网络), Toast.LENGTH_SHORT).show();
                            }

                        };
                        HashMap params = new HashMap();
                        params.put("UserID", list.get(position).getUserID());
                        HttpClient.PostData(TuiJian2DetailActivity.this, DELETEFANS_URL, params, deletefans_handler, Object.class);
                    }

                });
                // Cancelling hides the overlay and box without any request; the listeners stay
                // bound until the next unfollow tap replaces them.
                btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v)
                    {
                        rl_zhezhao.setVisibility(View.GONE);
                        rl_dialog.setVisibility(View.GONE);
                    }

                });
            }

        };
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isCancelTranslation = true;
        setContentView(R.layout.activity_tuijian2detail);
        // getExtras() is dereferenced directly, so the activity expects to be started with an
        // extras bundle.
        columnId = getIntent().getExtras().getInt("columnid");
        // The buffered location is read first but then replaced by the lat and lng extras below.
        // Bundle.getDouble yields 0.0 for a missing key, and a 0,0 pair makes the adapter hide the
        // distance.
        getBufferLocation();
        columnName = getIntent().getExtras().getString("columnname");
        lat = getIntent().getExtras().getDouble("lat");
        lng = getIntent().getExtras().getDouble("lng");
        list = new LinkedList<TuiJianListItem>();
        initUI();
        // pd is created before the first request so the reply handler in getTuiJian can call
        // pd.isShowing() without a null check.
        pd = ProgressDialog.show(this, getResources().getString(R.string.请稍候), getResources().getString(R.string.努力加载中), true, false);
        getTuiJian();
    }

    private void getBufferLocation()
    {
        BaiDuLocationModel location = BaiduLocation.getBufLocation(this);
        lng = location.Lng;
        lat = location.Lat;
    }

    /**
     * Used both for the first load and for every pull, at the head or the foot; each call asks for
     * the current page and appends to list rather than replacing it.
     */
    private void getTuiJian()
    {
        HandlerEvent tuijian_handler = new HandlerEvent<TuiJianListItem[]>() {

            public void handleMessage(HttpResult<TuiJianListItem[]> result)
            {
                if(pd.isShowing())
                    pd.dismiss();
                // Ends the pull animation whatever the result, so the list never stays stuck in
                // its refreshing state.
                lv_tuijian_detail.onRefreshComplete();
                switch(result.Result)
                {
                case 0:
                    // Example: page is 1, the reply holds 10 items, list grows by 10 and page
                    // becomes 2. An empty reply leaves page at 2, so the next pull asks for page 2
                    // again.
                    if(result.Data.length > 0)
                    {
                        for(int i = 0; i < result.Data.length; i++)
                            list.add(result.Data[i]);

                        page++;
                    }
                    refreshHandler.sendEmptyMessage(0);
                    return;

                case 1:
                    Toast.makeText(TuiJian2DetailActivity.this, result.Message, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(result.Result != 101)
                    Toast.makeText(TuiJian2DetailActivity.this, getResources().getString(R.string.网络连接失败请检查您的网络), Toast.LENGTH_SHORT).show();
            }

        };
        HashMap params = new HashMap();
        params.put("id", Integer.valueOf(columnId));
        params.put("page", Integer.valueOf(page));
        // The array class tells HttpClient how to parse Data into TuiJianListItem[].
        HttpClient.PostData(this, DETAIL_URL, params, tuijian_handler, com.taldevo.callboard.bean.TuiJianListItem[].class);
    }

    private void initUI()
    {
        // The pattern comes from a string resource; it formats the "last refreshed" label set in
        // onRefresh.
        format = new SimpleDateFormat(getResources().getString(R.string.yyyy\u5E74MM\u6708dd\u65E5HHmm));
        lv_tuijian_detail = (PullToRefreshListView)findViewById(R.id.lv_tuijian_detail);
        lv_tuijian_detail.setShowIndicator(false);
        rl_zhezhao = (RelativeLayout)findViewById(R.id.rl_zhezhao);
        // The empty listener makes the overlay consume taps, so rows underneath cannot be clicked
        // while it is visible.
        rl_zhezhao.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v)
            {
            }

        });
        rl_dialog = (RelativeLayout)findViewById(R.id.rl_dialog);
        btn_ok = (Button)findViewById(R.id.positiveBtn);
        btn_cancel = (Button)findViewById(R.id.negativeBtn);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(columnName);
        lv_tuijian_detail.setOnRefreshListener(new com.taldevo.callboard.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener<ListView>() {

            // The label is updated before refresh() so it shows the time this pull started.
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = format.format(new Date());
                label = getResources().getString(R.string.\u4E0A\u6B21\u5237\u65B0) + label;
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                refresh();
            }

        });
        adapter = new TuijianAdapter();
        lv_tuijian_detail.setAdapter(adapter);
    }

    /**
     * The pull direction is read from which end of the list is shown; both branches call the same
     * getTuiJian, which always appends the next page.
     */
    private void refresh()
    {
        if(lv_tuijian_detail.isHeadShown())
        {
            scrollType = 0;
            getTuiJian();
        }
        if(lv_tuijian_detail.isFootShown())
        {
            scrollType = 1;
            getTuiJian();
        }
    }

    /**
     * Caches the child views of one row layout so getView looks them up only once per inflated
     * row.
     */
    private class ViewHolder1
    {

        ImageView iv_photo;
        ImageView iv_daren;
        RelativeLayout rl_user;
        RelativeLayout rl_guanzhu;
        RelativeLayout rl_location;
        RelativeLayout rl_time;
        RelativeLayout rl_content;
        LinearLayout ll_jiaguanzhu;
        TextView tv_yiguanzhu;
        TextView tv_name;
        TextView tv_location;
        TextView tv_time;
        TextView tv_content;



        private ViewHolder1()
        {
        }

    }

    /**
     * Reads the activity's list directly, so every change to list must be followed by
     * notifyDataSetChanged, here via refreshHandler.
     */
    private class TuijianAdapter extends BaseAdapter
    {

        public int getCount()
        {
            return list.size();
        }

        public Object getItem(int position)
        {
            return list.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Rows are recycled, so every branch below sets both visibility and content, or a reused
         * row would keep a previous user's state.
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder1 holder;
            if(convertView == null)
            {
                holder = new ViewHolder1();
                convertView = LayoutInflater.from(TuiJian2DetailActivity.this).inflate(R.layout.widget_tuijian_detail_list_item, null);
                holder.rl_user = (RelativeLayout)convertView.findViewById(R.id.rl_tuijian_num_1);
                holder.iv_photo = (ImageView)convertView.findViewById(R.id.iv_tuijian_num_1_photo);
                holder.rl_guanzhu = (RelativeLayout)convertView.findViewById(R.id.rl_tuijian_num_1_guanzhu);
                holder.ll_jiaguanzhu = (LinearLayout)convertView.findViewById(R.id.ll_tuijian_num_1_jiaguanzhu);
                holder.tv_yiguanzhu = (TextView)convertView.findViewById(R.id.tv_tuijian_num_1_yiguanzhu);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_tuijian_num_1_name);
                holder.tv_content = (TextView)convertView.findViewById(R.id.tv_tuijian_num_1_qianming);
                holder.rl_location = (RelativeLayout)convertView.findViewById(R.id.rl_tuijian_num_1_location);
                holder.rl_time = (RelativeLayout)convertView.findViewById(R.id.rl_tuijian_num_1_time);
                holder.tv_location = (TextView)convertView.findViewById(R.id.tv_tuijian_num_1_location);
                holder.tv_time = (TextView)convertView.findViewById(R.id.tv_tuijian_num_1_time);
                holder.rl_content = (RelativeLayout)convertView.findViewById(R.id.rl_tuijian_num_1_qianming);
                holder.iv_daren = (ImageView)convertView.findViewById(R.id.iv_tuijian_num_1_daren);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder1)convertView.getTag();
            }
            holder.rl_user.setVisibility(View.VISIBLE);
            holder.rl_content.setVisibility(View.GONE);
            // Only items with type 1 show the badge image.
            holder.iv_daren.setVisibility(list.get(position).getType() != 1 ? View.GONE : View.VISIBLE);
            // The placeholder head image depends on sex: sex 1 uses default_head and any other
            // value uses default_head_w.
            if(list.get(position).getSex() == 1)
            {
                ImageHelper.downImageFullView(holder.iv_photo, list.get(position).getPhoto(), R.drawable.default_head, ImageTarget);
            } else
            {
                ImageHelper.downImageFullView(holder.iv_photo, list.get(position).getPhoto(), R.drawable.default_head_w, ImageTarget);
            }
            if(list.get(position).getNickName() != null)
                holder.tv_name.setText(list.get(position).getNickName());
            else
                holder.tv_name.setText("");
            // The signature block stays hidden when the text is null or empty; otherwise the text
            // is passed through WeiBoTool.Analyze before display.
            if(list.get(position).getWeiboContent() != null && !list.get(position).getWeiboContent().equals(""))
            {
                holder.rl_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(WeiBoTool.Analyze(list.get(position).getWeiboContent(), TuiJian2DetailActivity.this, null, null, null, false));
            } else
            {
                holder.tv_content.setText("");
            }
            // Distance is hidden when either our position or the item's position is exactly 0,0.
            if(lat == 0.0D && lng == 0.0D || list.get(position).getLat() == 0.0D && list.get(position).getLng() == 0.0D)
            {
                holder.rl_location.setVisibility(View.GONE);
                holder.tv_location.setText("");
            } else
            {
                holder.rl_location.setVisibility(View.VISIBLE);
                holder.tv_location.setText(Static.distance(lat, lng, list.get(position).getLat(), list.get(position).getLng()));
            }
            holder.tv_time.setText(list.get(position).getLastLoginTimeString());
            // The follow control is hidden for items of type 4 and for the logged-in user's own
            // entry, found by comparing UserID with the registered _id.
            if(list.get(position).getType() != 4 && !list.get(position).getUserID().equals(Static.getRegister(getApplicationContext())._id))
            {
                if(list.get(position).getIsFollowed() == 0)
                {
                    holder.ll_jiaguanzhu.setVisibility(View.VISIBLE);
                    holder.tv_yiguanzhu.setVisibility(View.GONE);
                    // Listeners are rebound on every getView call so a recycled row always sends
                    // its current position.
                    holder.rl_guanzhu.setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View v)
                        {
                            jiaguanzhu_handler.sendEmptyMessage(position);
                        }

                    });
                } else
                {
                    holder.ll_jiaguanzhu.setVisibility(View.GONE);
                    holder.tv_yiguanzhu.setVisibility(View.VISIBLE);
                    holder.rl_guanzhu.setOnClickListener(new android.view.View.OnClickListener() {

                        public void onClick(View v)
                        {
                            quxiaoguanzhu_handler.sendEmptyMessage(position);
                        }

                    });
                }
            } else
            {
                holder.ll_jiaguanzhu.setVisibility(View.GONE);
                holder.tv_yiguanzhu.setVisibility(View.GONE);
                // Clearing the listener keeps a recycled row from firing a follow action meant for
                // another user.
                holder.rl_guanzhu.setOnClickListener(null);
            }
            // Opens the user's main page with id, nickname, photo and sex read from the item at
            // tap time.
            holder.rl_user.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v)
                {
                    Static.jumpToMainPage(TuiJian2DetailActivity.this, list.get(position).getUserID(), list.get(position).getNickName(), list.get(position).getPhoto(), list.get(position).getSex());
                }

            });
            return convertView;
        }

        private TuijianAdapter()
        {
        }

    }

    /**
     * Also called with a null view from onBackPressed; it sets the result, finishes, and then
     * applies the horizontal back animation.
     */
    public void back(View v)
    {
        isAdd = true;
        // The hardware back key also goes through this path, so the caller always gets RESULT_OK.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.hor_back_in, R.anim.hor_back_out);
    }

    /**
     * Routing through back() replaces the default finish, so the custom transition plays here as
     * well.
     */
    public void onBackPressed()
    {
        back(null);
    }


}
