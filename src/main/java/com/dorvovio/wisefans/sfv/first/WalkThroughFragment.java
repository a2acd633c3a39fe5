/*
 * Shows one walkthrough page: newInstance puts a WalkThrough into the arguments under "data",
 * onCreate reads it back and makes a ScreenUtil, and onCreateView inflates a layout chosen through
 * ScreenUtil, then fills the title, text and image from it. The inflated view is kept in a field,
 * so later onCreateView calls return that same view instead of inflating again.
 */
package com.dorvovio.wisefans.sfv.first;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvovio.wisefans.sfv.R;
import com.dorvovio.wisefans.sfv.players.BaseFragment;
import com.dorvovio.wisefans.sfv.util.ScreenUtil;

public class WalkThroughFragment extends BaseFragment {

    private TextView tvContent, tvTitle;
    private ImageView ivImage;
    private View view;
    private WalkThrough walkThrough;
    private ScreenUtil mScreenUtil;

    /**
     * The page data goes into the arguments Bundle as a Serializable, so it survives when the
     * system recreates the fragment.
     */
    public static WalkThroughFragment newInstance(WalkThrough walkThrough) {
        WalkThroughFragment fg = new WalkThroughFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("data", walkThrough);
        fg.setArguments(arg);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments walkThrough stays null, and setupViews then leaves the layout's own
        // texts and image in place.
        walkThrough = (WalkThrough) (getArguments() != null
                ? getArguments().getSerializable("data") : null);
        mScreenUtil = new ScreenUtil(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // The layout id is looked up from an array resource through mScreenUtil, which
            // onCreate has already set, because onCreate runs before onCreateView.
            view = inflater.inflate(mScreenUtil.getResourceID(R.array.walk_through_page),container, false);
            setupViews();
        } else {
            // reuse the already inflated view, detaching it from any previous parent
            ViewGroup parent = (ViewGroup) view.getParent();
            // A view can have only one parent, and adding a view that still has one throws, so the
            // old container must let go of it first.
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Needs view to be inflated already, so it is only called right after inflate.
     */
    public void setupViews() {
        tvTitle = (TextView) view.findViewById(R.id.title);
        tvContent = (TextView) view.findViewById(R.id.content);
        ivImage = (ImageView) view.findViewById(R.id.image);
        if (walkThrough != null) {
            tvTitle.setText(walkThrough.title);
            tvContent.setText(walkThrough.content);
            // walkThrough.image is used as a drawable resource id and set as the background, not
            // as the image source.
            ivImage.setBackgroundResource(walkThrough.image);
        }
    }
}
