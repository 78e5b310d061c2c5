/*
 * Full-screen image viewer that pages through either a gallery of images named by ids from the
 * launching intent or, when the intent's isPhoto is 1, a single photo. onCreate reads the intent,
 * loadData fills five parallel lists indexed by page position, and the pager adapter binds each
 * page to one of three reused PhotoViewBar views. A missing large image is downloaded on a
 * background thread that reports progress and completion through a main-thread Handler. A row of
 * dots marks the current page, and dispatchTouchEvent feeds touches to the current photo first and
 * to the pager only when the photo does not consume them.
 */
package com.taldevo.weibo.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bt.liankouyu.R;
import com.taldevo.common.SendPost;
import com.taldevo.im.FileHelper;
import com.taldevo.model.Static;
import com.taldevo.weibo.widget.PhotoView;
import com.taldevo.weibo.widget.PhotoViewBar;

import java.util.ArrayList;

public class ActPhoto extends Activity {

    public static final String INTENT_KEY_SRC_LIST = "a";//V<String> 主ID
    public static final String INTENT_KEY_INDEX = "b";//当前显示页
    /**
     * Only three page views exist, and position % 3 picks one; this suffices because a ViewPager
     * by default keeps only the current page and one neighbour on each side.
     */
    private ArrayList<PhotoViewBar> viewList = new ArrayList<PhotoViewBar>(3);
    /**
     * True while the pager is being dragged or is settling, false once it is idle.
     */
    boolean touchLock;
    DotView dotContiner;
    ViewPager viewPager;
    FrameLayout frame;
    ProgressBar progressBar;
    /**
     * isPhoto == 1 selects single-photo mode, in which the photo paths and URL come from the
     * intent extras instead of the id list.
     */
    int isPhoto,id,userSex;
    String photoPath,photoBigPath,photoUrl;

    /**
     * Draws one circle per page, with the current page in white and the others in grey, centred
     * horizontally in a strip 6 × radius tall.
     */
    private class DotView extends View {
        private int total;
        private int index;
        private int offset;
        private int radius = 5;
        private Paint paint;

        public DotView(Context context, int sizePx) {
            super(context);
            radius = sizePx;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        public void set(int total, int index) {
            this.total = total;
            this.index = index;
            this.postInvalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < total; i++) {
                if (i == index) {
                    paint.setColor(Color.argb(255, 255, 255, 255));
                } else {
                    paint.setColor(Color.argb(255, 100, 100, 100));
                }
                // Each dot takes a cell 6 × radius wide with its centre at 3 × radius into the
                // cell; with radius 5 and three dots the centres fall at offset+15, offset+45 and
                // offset+75.
                canvas.drawCircle(offset + (i * 3 * 2 + 3) * radius, 3 * radius, radius, paint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Centres the row of total dots of width 6 × radius each; with w = 300, total = 3 and
            // radius 5, offset = 150 - 45 = 105, so the dots are centred at 120, 150 and 180.
            offset = w / 2 - total * radius * 3;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (3 * 2 * radius));
        }
    }

    /**
     * The five lists below are parallel and share one index, the page position.
     */
    private ArrayList<String> imgIdList = new ArrayList<String>(9);
    private ArrayList<String> imgSrcList = new ArrayList<String>(9);
    private ArrayList<String> imgSrcBigList = new ArrayList<String>(9);
    private ArrayList<Integer> imgSrcTypeList = new ArrayList<Integer>(9);//type:0=已下载，1=下载中
    private ArrayList<Integer> imgSrcPList = new ArrayList<Integer>(9);//下载进度（百分比）

    //从Intent读取图片数据
    private void loadData() {
        // In single-photo mode the list holds one entry, so the pager has exactly one page; in
        // gallery mode the intent must carry the id list under INTENT_KEY_SRC_LIST.
        if(isPhoto==1){
            imgIdList.add(photoPath);
        }else{
            imgIdList = getIntent().getStringArrayListExtra(INTENT_KEY_SRC_LIST);
        }
        // Builds the three reusable page views; tapping any of them closes the viewer with the
        // same zoom-back animation as the back key.
        for (int i = 0; i < 3; i++) {
            final PhotoViewBar pv = new PhotoViewBar(this,null);
            pv.setClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
                }
            });
            viewList.add(pv);
        }
        for (int i = 0; i < imgIdList.size(); i++) {
            if(isPhoto==1) {
                imgSrcList.add(photoPath);
                imgSrcBigList.add(photoBigPath);
                imgSrcTypeList.add(0);
                imgSrcPList.add(0);
            }else {
                // The small image for an id is stored under the id followed by "A", and the large
                // image under the bare id, both in Static.photoPath.
                imgSrcList.add(Static.photoPath + imgIdList.get(i) + "A");
                imgSrcBigList.add(Static.photoPath + imgIdList.get(i));
                imgSrcTypeList.add(0);
                imgSrcPList.add(0);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this happens ahead of
        // setContentView.
        this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        isPhoto = getIntent().getIntExtra("isPhoto", 0);
        photoUrl = getIntent().getStringExtra("photoUrl");
        photoPath = getIntent().getStringExtra("photoPath");
        photoBigPath = getIntent().getStringExtra("photoBigPath");
        userSex = getIntent().getIntExtra("userSex", 1);
        loadData();
        initView();
        setContentView(frame);
        // Page views are never created per position; instantiateItem rebinds one of the three
        // shared views to the requested position.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgSrcList.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE tells the pager that every page object is stale whenever the
                // adapter reports a data change, so it re-instantiates pages.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                //加载图片
                String srcurl = "http://image.example/image.ashx?type=weibo&width=300&height=300&key=";
                // Swaps every 300 in the template for 1200, so the large image is requested at
                // 1200 by 1200 instead of 300 by 300.
                String tempUrl = srcurl.replace("300", "1200");
                String imgUrl = tempUrl + imgIdList.get(position);
                if(isPhoto==1){
                    imgUrl = photoUrl;
                }
                final String imgID = imgIdList.get(position);
                // imageID records which position the shared view currently shows; download
                // callbacks compare against it before touching the view.
                viewList.get(position % 3).getPhotoView().imageID = position;
                // A download already in progress for this position only needs the thumbnail and
                // its last known percentage restored.
                if (imgSrcTypeList.get(position).equals(1)) {//type:0=已下载，1=下载中
                    viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcList.get(position));
                    viewList.get(position % 3).showDialog();
                    viewList.get(position % 3).setText(imgSrcPList.get(position) + "%");
                } else {
                    // A large image already on disk is shown at once, with no download.
                    if (FileHelper.existFile(imgSrcBigList.get(position))) {
                        viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcBigList.get(position));
                        viewList.get(position % 3).hideDialog();
                    } else {
                        final String url = imgUrl;
                        viewList.get(position % 3).getPhotoView().imageID = position;
                        if(isPhoto==1) {
                            if(!FileHelper.existFile(imgSrcList.get(position))){
                                // In single-photo mode with no local small image, a default head
                                // image chosen by userSex (1 selects the first) fills in until the
                                // download ends.
                                viewList.get(position % 3).getPhotoView().setImageBitmap(
                                        BitmapFactory.decodeResource(getResources(), userSex == 1 ? R.drawable.default_head : R.drawable.default_head_w));
                            }else {
                                viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcList.get(position));
                            }
                        }else {
                            viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcList.get(position));
                        }
                        // Marking the position as downloading before the thread starts stops a
                        // later rebind from launching a second download for it.
                        imgSrcTypeList.set(position, 1);//type:0=已下载，1=下载中
                        imgSrcPList.set(position, 0);
                        viewList.get(position % 3).showDialog();
                        viewList.get(position % 3).setText("0%");
                        // Created inside instantiateItem on the main thread, so handleMessage runs
                        // on the UI thread and can update views.
                        final Handler handler = new Handler() {
                            int id = position;
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg.what==0){
                                    imgSrcTypeList.set(position, 0);//type:0=已下载，1=下载中
                                    imgSrcPList.set(position, 0);
                                    // Skips the view update when the shared view has been rebound
                                    // since: if position 1 is downloading and the user pages to 4,
                                    // view 1 % 3 now has imageID 4, so the message for 1 changes
                                    // only the lists.
                                    if (id == Integer.valueOf(viewList.get(position % 3).getPhotoView().imageID)) {
                                        if (FileHelper.existFile(imgSrcBigList.get(position))) {
                                            viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcBigList.get(position));
                                            viewList.get(position % 3).hideDialog();
                                        } else {
                                            if(isPhoto==1){
                                                if(!FileHelper.existFile(imgSrcList.get(position))){
                                                    viewList.get(position % 3).getPhotoView().setImageBitmap(
                                                            BitmapFactory.decodeResource(getResources(), userSex == 1 ? R.drawable.default_head : R.drawable.default_head_w));
                                                }else {
                                                    viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcList.get(position));
                                                }
                                            }else {
                                                viewList.get(position % 3).getPhotoView().setImageSrc(imgSrcList.get(position));
                                            }
                                            viewList.get(position % 3).hideDialog();
                                        }
                                    }
                                }else {
                                    // 非0消息为下载进度，值为进度+10000
                                    int p = msg.what;
                                    imgSrcPList.set(position, p - 10000);
                                    if (id == Integer.valueOf(viewList.get(position % 3).getPhotoView().imageID)) {
                                        viewList.get(position % 3).setText((p - 10000) + "%");
                                    }
                                }
                                super.handleMessage(msg);
                            }
                        };
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(isPhoto==1){
                                    // A null bitmap means the download did not produce an image,
                                    // so the partial file at the target path is deleted;
                                    // completion is signalled either way so the spinner is hidden.
                                    Bitmap bitmap = SendPost.getPicFile(url, imgSrcBigList.get(position), handler);
                                    if(bitmap!=null){
                                        bitmap.recycle();
                                    }else {
                                        FileHelper.deleteFile(imgSrcBigList.get(position));
                                    }
                                    handler.sendEmptyMessage(0);
                                }else {
                                    // In gallery mode this target path is the same as
                                    // imgSrcBigList for this position, so the completion handler
                                    // finds the file there.
                                    Bitmap bitmap = SendPost.getPicFile(url, Static.photoPath + imgID, handler);
                                    if(bitmap!=null){
                                        bitmap.recycle();
                                    }else {
                                        FileHelper.deleteFile(Static.photoPath + imgID);
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();
                    }
                }
                // The shared view may still be attached from an earlier position, so it is
                // detached before being added again to avoid adding a child that already has a
                // parent.
                container.removeView(viewList.get(position % 3));
                container.addView(viewList.get(position % 3));
                return viewList.get(position % 3);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            PhotoView lastView;

            @Override
            public void onPageSelected(int position) {
                // Calls reset on the photo view that was shown before, so a page scrolled away
                // from is restored when it returns.
                if (lastView != null) {
                    lastView.reset();
                }
                lastView = viewList.get(position % 3).getPhotoView();
                dotContiner.set(imgIdList.size(), position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 0) {//0：空闲  1：拖动中  2：自动滑动中
                    touchLock = false;
                } else {
                    touchLock = true;
                }
            }
        });
        // The initial page comes from INTENT_KEY_INDEX, defaulting to the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra(INTENT_KEY_INDEX, 0));
    }

    private void initView() {
        frame = new FrameLayout(this);
        dotContiner = new DotView(this, 5);
        viewPager = new ViewPager(this);
        progressBar = new ProgressBar(this);
        frame.addView(viewPager);
        frame.addView(dotContiner);
        // The dots are given their count and starting index before layout, so onSizeChanged can
        // compute the centring offset from total.
        dotContiner.set(imgIdList.size(), getIntent().getIntExtra(INTENT_KEY_INDEX, 0));
        // After addView the dot view holds FrameLayout params created by the frame; changing them
        // in place pins the dots full-width at the bottom over the pager.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dotContiner.getLayoutParams();
        params.width = FrameLayout.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.BOTTOM;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of the three shared photo views is recycled once the activity ends.
        for (PhotoViewBar iv : viewList) {
            iv.getPhotoView().recycle();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try{
            // Touches go to the photo on the current page first; the pager gets the event only
            // when the photo does not consume it, so a handled gesture does not also turn the
            // page.
            PhotoView view = viewList.get(viewPager.getCurrentItem() % 3).getPhotoView();
            if (view.onTouchEvent(ev)) {

            } else {
                try {
                    viewPager.onTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When any finger lifts, setting the current item again makes the pager settle on its
            // current page instead of stopping between pages.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                System.out.println("MotionEvent.ACTION_POINTER_UP");
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            } else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                System.out.println("MotionEvent.ACTION_UP");
                viewPager.setCurrentItem(viewPager.getCurrentItem());
            }

        }catch (Exception e){
        }
        // Exceptions in touch routing are swallowed and the event is always reported as consumed,
        // so views inside the window do not receive it through normal dispatch.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaves with the same zoom-back animation used when a photo is tapped.
        finish();
        overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
    }
}
