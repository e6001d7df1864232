/*
 * Shows the experiments returned by the backend as a table of switches grouped by layer, and
 * stores which experiment ids the user has turned on. createPage sets up the toolbar and device id
 * label, then sends the request. ExperimentsCallback groups the returned list by layer name and
 * adds a header row plus one switch row per experiment. A single ExperimentToggleListener serves
 * every switch, finds the changed experiment through the switch's tag, and updates the enabled set
 * held by UserSettings.
 */
package com.daltaro.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.wassabiproductions.R;
import com.daltaro.StringUtils;
import com.daltaro.Toolkit;
import com.daltaro.UIFactory;
import com.daltaro.UserSettings;
import com.daltaro.model.Experiment;
import com.daltaro.net.Requests;
import com.daltaro.support.ApiException;
import com.daltaro.support.callback.RequestCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Allows toggling which experiments are enabled.
 */
public class ExperimentsPage extends BaseActivity {

    private Resources resources;
    private UserSettings preferences;

    @Override
    protected void createPage(final Bundle savedInstanceState) {
        setContentView(R.layout.experiments_preferences);
        // Assigned before Requests.getExperiments is called below, because the callback and the
        // toggle listener read page.preferences directly.
        preferences = Toolkit.getInstance().getSettings();
        resources = getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.topbar_title);
        UIFactory.setupToolbar(toolbar, title, resources.getString(R.string.settings_experiments_title), new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        TextView deviceInfo = (TextView) findViewById(R.id.device_id);
        deviceInfo.setText(resources.getString(R.string.settings_experiments_device_id, preferences.getUuid()));

        // The callback is built with this page, and its success and failure methods cast their
        // second argument back to ExperimentsPage.
        Requests.getExperiments(new ExperimentsCallback(this));
    }

    /**
     * The page is held weakly and is only used for the toast. UserSettings is captured at
     * construction and kept strongly, so a toggle is still stored if the page has been collected.
     */
    private static class ExperimentToggleListener implements CompoundButton.OnCheckedChangeListener {

        private WeakReference<ExperimentsPage> pageRef;
        private UserSettings preferences;

        public ExperimentToggleListener(final ExperimentsPage page) {
            pageRef = new WeakReference<>(page);
            preferences = page.preferences;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The current enabled set is read, changed in place and written back whole. Because it
            // is a Set, adding an id already present or removing an absent one leaves it
            // unchanged.
            Set<String> experiments = preferences.getEnabledExperiments();
            Experiment experiment = (Experiment)buttonView.getTag();
            if (isChecked) {
                experiments.add(experiment.getId());
            } else {
                experiments.remove(experiment.getId());
            }
            preferences.setEnabledExperiments(experiments);
            ExperimentsPage page = pageRef.get();
            if (page != null) {
                Toast.makeText(page, page.resources.getText(R.string.settings_change), Toast.LENGTH_LONG).show();
            }
        }
    }

    private static class ExperimentsCallback extends RequestCallback {

        public ExperimentsCallback(final ExperimentsPage activity) {
            super(activity);
        }

        @Override
        public void onSuccessCalled(final Object response, final Object activity) {
            showExperiments((List<Experiment>)response, (ExperimentsPage)activity);
        }

        @Override
        public void onFailureCalled(final ApiException exception, final Object activity) {
            handleFailure(exception, (ExperimentsPage)activity);
        }

        /**
         * Builds the table in two passes: first it groups experiments by layer name, then it adds
         * one header row per layer followed by that layer's experiment rows. An empty list adds no
         * rows.
         */
        public void showExperiments(final List<Experiment> experiments, final ExperimentsPage page) {
            // group experiments by layer
            int size = experiments.size();
            Map<String, List<Experiment>> layers = new ArrayMap<>();
            for (Experiment experiment : experiments) {
                String layerName = experiment.getLayerName();
                List<Experiment> layerExperiments = layers.get(layerName);
                if (layerExperiments == null) {
                    // Each layer list is sized for the whole response, so 10 experiments over 3
                    // layers give every list a starting capacity of 10. The size variable is later
                    // reused for each layer's count.
                    layerExperiments = new ArrayList<>(size);
                    layers.put(layerName, layerExperiments);
                }
                layerExperiments.add(experiment);
            }

            TableLayout table = (TableLayout) page.findViewById(R.id.experiments_preferences);
            LayoutInflater inflater = page.getLayoutInflater();
            ExperimentToggleListener toggleListener = new ExperimentToggleListener(page);
            Set<String> userExperiments = page.preferences.getEnabledExperiments();
            // Layers come out in the ArrayMap's key order, which need not match the order in which
            // they first appear in the response.
            for (String layer : layers.keySet()) {
                TableRow layerRow = (TableRow) inflater.inflate(R.layout.experiments_tablerow, table, false);
                TextView text = (TextView) layerRow.findViewById(R.id.experiments_table_row_text);
                text.setText(layer.toUpperCase(Locale.getDefault()));
                Switch toggle = (Switch) layerRow.findViewById(R.id.experiments_table_row_button);
                // Header rows reuse the switch row layout with the switch removed from the layout,
                // so only the upper-cased layer name shows.
                toggle.setVisibility(View.GONE);
                table.addView(layerRow);

                List<Experiment> layerExperiments = layers.get(layer);
                size = layerExperiments.size();
                for (int i = 0; i < size; i++) {
                    Experiment experiment = layerExperiments.get(i);
                    TableRow row = (TableRow) inflater.inflate(R.layout.experiments_tablerow, table, false);
                    text = (TextView) row.findViewById(R.id.experiments_table_row_text);
                    text.setText(page.resources.getString(R.string.settings_experiments_row_title, experiment.getName(), experiment.getId()));
                    table.addView(row);

                    toggle = (Switch) row.findViewById(R.id.experiments_table_row_button);
                    // The tag is the only link the shared listener has to the experiment, so it is
                    // set before the listener and the checked state.
                    toggle.setTag(experiment);
                    toggle.setOnCheckedChangeListener(toggleListener);
                    // A switch starts on only when its id is in the enabled set, which is read
                    // once before the loop.
                    toggle.setChecked(userExperiments.contains(experiment.getId()));
                }
            }
        }

        /**
         * Failures are only reported, and no rows are added to the table.
         */
        public void handleFailure(final ApiException exception, final ExperimentsPage activity) {
            StringUtils.reportError(exception);
        }
    }
}
