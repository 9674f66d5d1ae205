package core.news.screen.gallery;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;

import core.news.adapter.item.ImageItem;
import core.news.screen.BaseActivity;
import core.news.screen.BaseFragment;
import core.news.util.CoreUtils;
import core.news.view.TouchImageView;

import fb.baomoi.tin19h.R;

/**
 * One gallery page: a zoomable image, an optional description, an "index/count" label and
 * back/share controls. Tapping the image or the controls fades the controls in or out.
 */
public class ImageItemFragment extends BaseFragment {
    private TouchImageView imageView;
    private TextView descView;
    private ImageButton shareButton;
    private RelativeLayout controlsLayout;
    private ProgressBar loadingBar;

    private ImageItem item;
    private boolean isAnimating;

    @Override
    protected void initViews() {
        super.initViews();
        // Uses shareButton, imageView and controlsLayout, which initData assigns. Those fields
        // must already be set when this runs.
        findView(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).shareText(String.format("[%1$s]", getString(R.string.app_name)), item.getLink());
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While zoomed in, keep the pager from stealing the gesture
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning false lets the image view handle this press too, so the pan and taps
                    // go to the zoomed image and not to the pager.
                    if(imageView.getCurrentZoom() != 1f) {
                        imageView.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Released at the end of every gesture so that the pager can swipe again once
                    // the zoom is back to 1.
                    imageView.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_image_gallery;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
    }

    @Override
    protected void initData() {
        super.initData();

        controlsLayout = (RelativeLayout) findView(R.id.layout_desc);

        shareButton = (ImageButton) findView(R.id.ib_share);
        descView = (TextView) findView(R.id.tv_desc);
        descView.setMovementMethod(new ScrollingMovementMethod());
        imageView = (TouchImageView) findView(R.id.iv_thumb);
        loadingBar = (ProgressBar) findView(R.id.pb_loading);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        item = args.getParcelable("image_item");
        if (item == null) {
            return;
        }

        // A null or empty description hides the text view entirely.
        if (item.getDesc() == null || item.getDesc().length() < 1) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
            descView.setText(CoreUtils.cleanText(item.getDesc()));
        }

        // The pager position is passed here, and it already counts from 1. itemCount falls back to
        // 0 when the gallery fragment is not available.
        int index = args.getInt("img_index");
        ImageGalleryFragment fragment = ((ImageGalleryActivity) getActivity()).getGalleryFragment();
        int itemCount = (fragment == null ? 0 : fragment.getItemCount());
        TextView indexView = (TextView) findView(R.id.tv_status);
        indexView.setText(String.format("%1$s/%2$s", index, itemCount));

        // The bitmap loads asynchronously, and the progress bar is hidden only once it arrives.
        com.bumptech.glide.Glide.with(getContext()).asBitmap()
                .load(item.getLink())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(resource);
                        imageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        // Each new bitmap starts unzoomed, which also lets the touch listener hand
                        // swipes back to the pager.
                        imageView.setZoom(1f);
                        loadingBar.setVisibility(View.GONE);
                    }
                });
    }

    private void fadeInControls() {
        // Taps during a running fade are ignored. The layout is made visible first so that its
        // alpha change can be seen.
        if (isAnimating) {
            return;
        }
        controlsLayout.setVisibility(View.VISIBLE);
        isAnimating = true;
        controlsLayout.animate().alpha(1f)
                .setDuration(100)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                        // The animator returned by animate() keeps its listener for later
                        // animations, so the listener is removed once it is done.
                        controlsLayout.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // Only the flag is reset: visibility and alpha stay wherever the cancelled
                        // fade left them.
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    private void fadeOutControls() {
        if (isAnimating) {
            return;
        }
        isAnimating = true;
        controlsLayout.animate().alpha(0f)
                .setDuration(150)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimating = false;
                        // INVISIBLE rather than GONE keeps the layout's space. The non-VISIBLE
                        // state also makes the next toggle fade the controls back in.
                        controlsLayout.setVisibility(View.INVISIBLE);
                        controlsLayout.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
    }

    private void toggleControls() {
        // Decided by visibility, not alpha. During a fade-out the layout stays VISIBLE until it
        // ends, but the isAnimating guard drops those taps anyway.
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            fadeInControls();
        } else {
            fadeOutControls();
        }
    }
}
