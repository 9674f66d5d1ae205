/*
 * Shows an update prompt whose button opens the market page for the first provider config's id.
 * The config list is read from the fragment arguments in onCreate.
 */
package core.news.screen.main.tabs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import core.news.data.config.DataProviderConfig;
import core.news.screen.BaseFragment;
import core.news.screen.main.NewsMainActivity;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class UpdateAppFragment extends BaseFragment {
    private List<DataProviderConfig> providerConfigs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            providerConfigs = args.getParcelableArrayList("data_provider_configs");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_update_app;
    }

    @Override
    protected void initViews() {
        super.initViews();

        View buttonUpdateNow = findView(R.id.btn_update_now);
        // The button gets no listener when the view is missing, the config list is null or empty,
        // or the first provider id is empty.
        if (buttonUpdateNow == null) return;

        if (!CoreUtils.isNotEmpty(providerConfigs)) return;

        // Only the first config is used; later entries are ignored.
        DataProviderConfig providerConfig = providerConfigs.get(0);
        final String providerId = providerConfig.getProviderId();
        if (TextUtils.isEmpty(providerId)) return;

        // The click casts the host activity to NewsMainActivity and passes the provider id to
        // openMarket.
        buttonUpdateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonUpdateNow) {
                ((NewsMainActivity) getActivity()).openMarket(providerId);
            }
        });
    }
}
