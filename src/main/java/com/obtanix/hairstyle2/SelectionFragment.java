/*
 * Renders one page of the selection grid from three arguments: page index, last-page flag and
 * locked flag. Normal pages fill four image slots with drawables and Integer tags numbered pageI *
 * 4 + slot, and show like counts from MyApplication when they have loaded. The last page swaps to
 * an alternate layout, and a locked page also shows an overlay.
 */
package com.obtanix.hairstyle2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obtanix.hairstyle2.util.CropImageView;

import java.util.HashMap;
import java.util.Map;

public class SelectionFragment extends Fragment {

    int pageI;
    boolean isLast;
    boolean isLocked;

    /**
     * Item numbering follows from this: page 3 covers items 12 to 15.
     */
    final static int ITEMS_PER_PAGE = 4;

    static SelectionFragment newInstance(int pageI, boolean isLast, boolean isLocked) {
        SelectionFragment f = new SelectionFragment();

        Bundle args = new Bundle();
        args.putInt("pageI", pageI);
        args.putBoolean("isLast", isLast);
        args.putBoolean("isLocked", isLocked);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Values are read from the arguments bundle, which the fragment manager restores when it
        // recreates the fragment.
        pageI = getArguments().getInt("pageI");
        isLast = getArguments().getBoolean("isLast");
        isLocked = getArguments().getBoolean("isLocked");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.selection_fragment, null);

        View normalLayout = v.findViewById(R.id.normalLayout);
        View lastLayout = v.findViewById(R.id.lastLayout);
        View lockedLayout = v.findViewById(R.id.lockedLayout);

        // An empty default makes every lookup return null, so like labels are skipped until likes
        // have loaded.
        Map<Integer, Integer> likes = new HashMap<>();

        if (MyApplication.getInstance().isLikesLoaded())
            likes = MyApplication.getInstance().getLikes();

        if (!isLast) {
            normalLayout.setVisibility(View.VISIBLE);
            lastLayout.setVisibility(View.GONE);

            for (int i = 0; i < ITEMS_PER_PAGE; i++) {
                int menuI = pageI * ITEMS_PER_PAGE + i;

                // Views and images are found by name: slot i uses id "menu" + i, and item n uses
                // drawable "menu_" + n.
                ImageView iv = v.findViewById(getResources().getIdentifier(
                        "menu" + Integer.toString(i), "id", getActivity().getPackageName()));
                iv.setImageResource(getResources().getIdentifier(
                        "menu_" + Integer.toString(menuI), "drawable", getActivity().getPackageName()));
                // SelectionActivity.onImageClick reads this tag back as the item index.
                iv.setTag(menuI);

                ((CropImageView) iv).setCropOffset(0, 0);

                Integer count = likes.get(menuI);
                // Missing or non-positive counts leave that slot's label as inflated.
                if (count == null || count <= 0) continue;

                TextView tv = v.findViewById(getResources().getIdentifier(
                        "likes" + Integer.toString(i), "id", getActivity().getPackageName()));
                // Formatted with grouping separators, e.g. 12345 → "12,345" in an English locale;
                // the heart is filled if this user has liked the item.
                String likes_text = String.format("%,d", count);
                if (MyApplication.getInstance().readLiked(menuI)) likes_text = "♥ " + likes_text;
                else likes_text = "♡ " + likes_text;
                tv.setText(likes_text);
            }
        } else {
            normalLayout.setVisibility(View.GONE);
            lastLayout.setVisibility(View.VISIBLE);
        }

        // INVISIBLE hides the overlay but keeps its space in the layout.
        if (!isLocked)
            lockedLayout.setVisibility(View.INVISIBLE);
        else
            lockedLayout.setVisibility(View.VISIBLE);

        return v;
    }

}
