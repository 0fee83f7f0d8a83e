/*
 * Shows a step-by-step tutorial for one item, whose index arrives as the "i" extra. The page count
 * comes from a string resource named after that index, and a FragmentPagerAdapter creates one
 * TutorialFragment per page. A double tap on the pager or the like button always plays a short
 * heart animation, but posts and saves a like through MyApplication only once per item. Sharing
 * writes the item's thumbnail as a PNG into the cache and sends it through a FileProvider URI.
 */
package com.obtanix.hairstyle2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TutorialActivity extends FragmentActivity {

    /**
     * Item index; it selects the page-count resource, the thumbnail, the like state and each
     * fragment's image URL.
     */
    private int tutorialI;
    /**
     * Set in onCreate before initPager, because getCount and the indicator read it.
     */
    private int pagesN;

    ViewPager pager;
    PagerAdapter pagerAdapter;

    /**
     * This adapter type keeps visited page fragments in memory.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return TutorialFragment.newInstance(tutorialI, position);
        }

        @Override
        public int getCount() {
            return pagesN;
        }
    }

    private void initAds() {
        if (MyApplication.getInstance().getShowAds()) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    /**
     * Writes cache/images/<fileName>.png at full quality and shares a content URI from the
     * "<package>.fileprovider" authority, granting the receiver read access. On IOException the
     * trace is printed and nothing is shared. The same file name overwrites the previous image.
     */
    private void shareBitmap(Bitmap bitmap, String fileName, String body_with_link) {
        try {
            File file = new File(getCacheDir(), "images");
            // Creates the folder if it is absent; an existing folder is fine.
            file.mkdirs();
            String path_to_save = file + "/" + fileName + ".png";
            FileOutputStream fOut = new FileOutputStream(path_to_save);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();

            // Points at the same file again for FileProvider, whose configured paths must cover
            // the cache images folder.
            File newFile = new File(getCacheDir(), "images");
            newFile = new File(newFile, fileName + ".png");
            Uri imageUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".fileprovider",
                    newFile);

            if (imageUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, body_with_link);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before the layout and fragments create SimpleDraweeViews.
        Fresco.initialize(this);
        setContentView(R.layout.activity_tutorial);

        // Example: extra i = 5 reads string "images_n_5" and parses it as the page count.
        tutorialI = getIntent().getExtras().getInt("i");
        pagesN = Integer.parseInt(getString(getResources().getIdentifier(
                "images_n_" + Integer.toString(tutorialI), "string", getPackageName())));

        // The pager comes first because initNavigation reads its current item; initLiked then sets
        // the button from the stored like state.
        initPager();
        initLikeListener();
        initNavigation();
        initLiked();

        initAds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.getInstance().getAlarmHelper().initAlarm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().getAlarmHelper().cancelAlarm();
    }



    private void initPager() {
        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                initNavigation();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private String getNavigationString() {
        String res = "";
        for (int i = 0; i < pagesN; i++)
            if (pager.getCurrentItem() == i)
                res += "•";
            else
                res += "·";
        return res;
    }

    private void initNavigation() {
        TextView tvNavigation = findViewById(R.id.navigationText);
        tvNavigation.setText(getNavigationString());
    }

    /**
     * Fades the heart in, then a main-thread Handler hides it after 1000 ms.
     */
    private void showLikeAnimation() {
        final ImageView likeAnimationImage = findViewById(R.id.likeAnimation);
        likeAnimationImage.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        likeAnimationImage.startAnimation(animation);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                likeAnimationImage.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    /**
     * Only switches the button to red; nothing here switches it back.
     */
    private void initLiked() {
        if (MyApplication.getInstance().readLiked(tutorialI)) {
            ImageButton buttonLike = findViewById(R.id.buttonLike);
            buttonLike.setImageResource(R.drawable.like_red);
        }
    }

    private void initLikeListener() {
        // onDown returns true so the detector keeps receiving the gesture and can recognise the
        // second tap of a double tap.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent event) {
                likeEvent();
                return true;
            }

            public boolean onDoubleTapEvent(MotionEvent event) {
                return true;
            }

            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }

            public boolean onDown(MotionEvent event) {
                return true;
            }
        });

        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        View pagerView = findViewById(R.id.pager);
        pagerView.setOnTouchListener(gestureListener);
    }

    /**
     * The animation plays on every like, but the like is posted and saved only the first time for
     * this item, after which the button turns red.
     */
    private void likeEvent() {
        FlurryAgent.logEvent("Tutorial_Like_Click");

        showLikeAnimation();
        if (!MyApplication.getInstance().readLiked(tutorialI)) {
            MyApplication.getInstance().postLike(tutorialI);
            MyApplication.getInstance().saveLiked(tutorialI);
            initLiked();
        }
    }


    public void onPrevClick(View v) {
        int curItem = pager.getCurrentItem();
        if (curItem > 0)
            pager.setCurrentItem(curItem - 1, true);
        initNavigation();
    }

    public void onNextClick(View v) {
        int curItem = pager.getCurrentItem();
        if (curItem < pagesN - 1)
            pager.setCurrentItem(curItem + 1, true);
        initNavigation();
    }

    public void onHomeClick(View v) {
        finish();
    }

    public void onShareClick(View v) {
        FlurryAgent.logEvent("Tutorial_Share_Click");

        String body = getString(R.string.share_body) + " " +
                getString(R.string.market_url_details_prefix) +
                getPackageName() + "\n\n" +
                getString(R.string.share_body_appstore) + " " +
                getString(R.string.appstore_url);

        // Shares the item's "menu_<index>" thumbnail under the fixed name "Hairstyle", with the
        // same store-link text as the selection screen.
        shareBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                "menu_" + Integer.toString(tutorialI), "drawable", getPackageName())),"Hairstyle",body);
    }

    public void onLikeClick(View v) {
        likeEvent();
    }
}
