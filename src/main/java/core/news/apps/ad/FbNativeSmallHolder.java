/*
 * List holder that fills its views with a Facebook native ad when refreshed for a ParcelableItem
 * and falls back to a random other-app entry from AdInjector when the ad fails. The needsLoad flag
 * gates requests: loadAd clears it, and error, detach, recycling or an empty fallback set it
 * again. Subclasses change where the AdChoices view goes and which images are loaded. resetView
 * undoes the fallback binding before a real ad is shown.
 */
package core.news.apps.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import core.news.adapter.holder.BaseHolder;
import core.news.apps.AdInjector;
import core.news.item.OtherAppItem;
import core.news.item.ParcelableItem;
import core.news.data.base.IFlexItem;
import core.news.helper.ColorPalette;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class FbNativeSmallHolder extends BaseHolder implements RefreshableViewHolder {
    /**
     * Container handed to attachAdChoices; the base version ignores it and uses the thumb layout.
     */
    protected ViewGroup layoutContent;

    private TextView titleView;
    private TextView descView;
    private TextView ctaView;
    private ImageView iconView;

    /**
     * Current ad; it is unregistered before being replaced and on recycling.
     */
    private NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private TextView otherAppsTag;

    private boolean needsLoad = true;


    public FbNativeSmallHolder(ClickListener clickListener, View view) {
        super(clickListener, view);
    }

    private void loadAd() {
        // Blocks overlapping requests; reset on error, detach, recycling, or when no fallback app
        // exists.
        if(!needsLoad) return;
        needsLoad = false;
        // The placement id comes from a string resource.
        String placementId = getContext().getString(R.string.native_fb_placement_id);
        // The ad being replaced lets go of the views it registered.
        if(nativeAd != null) nativeAd.unregisterView();
        nativeAd = new NativeAd(getContext(), placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("xxx", "fb ad error. " + error.getErrorCode() + ", " + error.getErrorMessage());
                // The flag is set again here, but refreshRandomApp clears it if an app is bound,
                // so with a fallback shown further refreshes do not retry until detach or
                // recycling.
                needsLoad = true;
                refreshRandomApp();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if(nativeAd != null) nativeAd.unregisterView();
                // The ad that loaded is the one shown, even if a newer request replaced it meanwhile.
                nativeAd = (NativeAd) ad;
                // Clears the fallback's click listener, tag and icon image before the ad's own
                // content is shown.
                resetView();

                ctaView.setText(nativeAd.getAdCallToAction());
                // Made visible because a fallback with an empty action label may have hidden it.
                ctaView.setVisibility(View.VISIBLE);
                titleView.setText(nativeAd.getAdTitle());

                if(descView != null) {
                    descView.setText(nativeAd.getAdBody());
                }

                loadIcon(iconView, nativeAd);

                // Made for each loaded ad, in place of the previous ad's view.
                if(adChoicesView != null && adChoicesView.getParent() != null) {
                    ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                }
                adChoicesView = new AdChoicesView(getContext(), nativeAd, true);
                attachAdChoices(layoutContent, adChoicesView);

                // Only the title, icon and call-to-action views are registered as clickable for
                // the ad, while the whole item view is registered as the ad view.
                List<View> clickables = new ArrayList<>();
                clickables.add(titleView);
                clickables.add(iconView);
                clickables.add(ctaView);
                nativeAd.registerViewForInteraction(itemView, clickables);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Detaching allows the next refresh to request a new ad.
        needsLoad = true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        layoutContent = findView(R.id.layout_content);
        titleView = findView(R.id.tv_title);
        descView = findView(R.id.tv_desc);
        ctaView = findView(R.id.tv_call_to_action);
        iconView = findView(R.id.iv_icon);
        otherAppsTag = findView(R.id.tv_other_apps_tag);
    }

    /**
     * Base placement: the AdChoices view goes into the thumb layout when that layout exists.
     */
    protected void attachAdChoices(ViewGroup container, AdChoicesView adChoicesView) {
        ViewGroup adChoiceContainer = findView(R.id.layout_thumb);
        if(adChoiceContainer != null)
            adChoiceContainer.addView(adChoicesView);
    }

    protected void loadIcon(ImageView into, NativeAd nativeAd) {
        if(into == null || nativeAd == null) return;
        // Shows the ad's icon image; subclasses show the cover image instead.
        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), into);
    }

    /**
     * Loads only while the context is a live Activity, using the medium thumbnail.
     */
    protected void loadThumb(ImageView into, OtherAppItem item) {
        if(into == null || item == null) return;
        if(getContext() instanceof Activity && !CoreUtils.isActivityDestroyed(((Activity) getContext())))
            Glide.with(getContext()).load(item.getThumbMedium()).into(into);
    }

    protected void bindOtherApp(final OtherAppItem item) {
        if(item == null) return;

        if(adChoicesView != null) {
            // INVISIBLE keeps the AdChoices slot's space in the layout while the fallback is
            // shown.
            adChoicesView.setVisibility(View.INVISIBLE);
        }

        if(otherAppsTag != null)
            otherAppsTag.setVisibility(View.VISIBLE);

        titleView.setText(item.getTitle());

        if(descView != null) descView.setText(item.getDesc());

        ctaView.setText(item.getActionLabel());

        // A fallback without an action label hides the call-to-action but keeps its space.
        if(TextUtils.isEmpty(item.getActionLabel())) ctaView.setVisibility(View.INVISIBLE);
        else ctaView.setVisibility(View.VISIBLE);

        loadThumb(iconView, item);

        // For the fallback the whole item opens the app's source when clicked.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSource(item);
            }
        });
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Gives the icon a background color chosen by adapter position from the palette.
        iconView.setBackgroundColor(ColorPalette.getInstance().colorAt(getAdapterPosition()));
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // After recycling the ad views are unregistered and a fresh load is allowed.
        if(nativeAd != null) nativeAd.unregisterView();
        needsLoad = true;
    }

    protected void openSource(OtherAppItem item) {
        if(item == null || TextUtils.isEmpty(item.getSource()))
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getSource()));
        // Returns quietly when no activity can handle the link, which avoids
        // ActivityNotFoundException.
        if(intent.resolveActivity(getContext().getPackageManager()) == null)
            return;

        // Sources starting with tel open through a chooser titled with the action label; all
        // others open directly.
        if(item.getSource().startsWith("tel")) {
            Intent chooser = Intent.createChooser(intent, item.getActionLabel());
            getContext().startActivity(chooser);
        } else {
            getContext().startActivity(intent);
        }
    }

    @Override
    public void refresh() {
        // Only ParcelableItem items trigger an ad request.
        if(getItem() instanceof ParcelableItem)
            loadAd();
    }

    protected void resetView() {
        itemView.setOnClickListener(null);
        if(adChoicesView != null)
            adChoicesView.setVisibility(View.VISIBLE);
        if(otherAppsTag != null)
            otherAppsTag.setVisibility(View.GONE);
        // A pending or shown Glide image is cleared only while the activity is alive.
        if(iconView != null && getContext() instanceof Activity && !CoreUtils.isActivityDestroyed(((Activity) getContext()))) {
            Glide.with(getContext()).clear(iconView);
        }
    }

    protected void refreshRandomApp() {
        OtherAppItem app = AdInjector.getInstance().pickRandomApp();
        // With no fallback app, the item is left unclickable and the next refresh may request an
        // ad again.
        if(app == null) {
            itemView.setOnClickListener(null);
            needsLoad = true;
        } else {
            bindOtherApp(app);
            needsLoad = false;
        }
    }
}
