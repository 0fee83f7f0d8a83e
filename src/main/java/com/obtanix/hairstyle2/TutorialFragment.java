/*
 * Displays one tutorial image, loaded by Fresco from a URL made of the url_prefix string, the
 * tutorial index and the page index. A drawee hierarchy sets fit-center scaling and a tinted
 * progress bar.
 */
package com.obtanix.hairstyle2;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class TutorialFragment extends Fragment {

    int tutorialI, pageI;

    static TutorialFragment newInstance(int tutorialI, int pageI) {
        TutorialFragment f = new TutorialFragment();

        Bundle args = new Bundle();
        args.putInt("tutorialI", tutorialI);
        args.putInt("pageI", pageI);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments bundle, so the values survive recreation by the fragment
        // manager.
        tutorialI = getArguments().getInt("tutorialI");
        pageI = getArguments().getInt("pageI");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial_fragment, null);

        // Example: tutorial 7, page 2 → url_prefix followed by "7/2.jpg".
        String url = getString(R.string.url_prefix) + Integer.toString(tutorialI) + "/" +
                Integer.toString(pageI) + ".jpg";
        SimpleDraweeView simpleDraweeView = v.findViewById(R.id.image);
        simpleDraweeView.setImageURI(Uri.parse(url));

        // The bar is tinted with the progressBar color.
        ProgressBarDrawable progressBarDrawable = new ProgressBarDrawable();
        progressBarDrawable.setColor(ResourcesCompat.getColor(getResources(), R.color.progressBar, null));

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(progressBarDrawable)
                .build();
        simpleDraweeView.setHierarchy(hierarchy);

        return v;
    }

}
