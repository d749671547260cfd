/*
 * Shows an introduction as a vertical list with one image row per entry of
 * ResourceProvider.INTRO_IMAGES. Tapping the first row opens NavigationActivity and finishes this
 * screen, while the back key is swallowed, so leaving goes through that tap.
 */
package com.telrolin.htsg.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.constants.ResourceProvider;
import com.telrolin.htsg.navigation.NavigationActivity;

import java.lang.ref.WeakReference;

public class IntroductionActivity extends BaseActivity{

    private ListView mListView;

    private DisplayMetrics mMetrics = new DisplayMetrics();

    private IntroductionListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
            
        setContentView(R.layout.zhitu_support_introduction);

        init();
    }
    
    public void init(){
        getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mListView = (ListView) findViewById(R.id.listview);
        mListAdapter = new IntroductionListAdapter(this);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Only the first row reacts; taps on the other images do nothing.
                if(position == 0){
                    enterIndex();
                }
            }
        });
    }
    
    public void enterIndex(){
        // The isLeaving guard stops a second NavigationActivity start if the first row is tapped
        // again before finish takes effect.
        if(!isLeaving){
            isLeaving = true;
            Intent intent = new Intent();
            intent.setClass(this, NavigationActivity.class);
            startActivity(intent);
            finish();
            // The override comes after finish(), so the slide animation applies to this screen
            // closing.
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen is not closed; other keys go to the
        // base class.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// 回退键
            {
            	return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
     * 引导页面的Adapter
     */
    class IntroductionListAdapter extends BaseAdapter {

        /**
         * Row count and row images come from this array; an empty array gives an empty list.
         */
        private int[] images = ResourceProvider.INTRO_IMAGES;

        private WeakReference<IntroductionActivity> weakReference;
        
        private IntroductionActivity activity;
        
        private LayoutInflater inflater;

        private AbsListView.LayoutParams mParams;

        public IntroductionListAdapter(Context context) {
            weakReference = new WeakReference<IntroductionActivity>((IntroductionActivity)context);
            this.activity = weakReference.get();
            mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            inflater = LayoutInflater.from(activity);
        }

        public int getCount() {
            return this.images.length;
        }

        public Object getItem(int i) {
            return this.images[i];
        }

        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses convertView when given and inflates only new rows, which get the full-width,
         * wrap-content params; the image is set every time because a reused row still holds its
         * old picture.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.zhitu_support_introduction_item, null);
                view.setLayoutParams(mParams);
            } else {
                view = convertView;
            }
            
            ImageView image = (ImageView) view.findViewById(R.id.image);
            image.setImageResource(this.images[position]);
            return view;
        }
    }

}
