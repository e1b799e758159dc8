/*
 * Builds the settings screen and saves each choice to shared preferences as soon as it is made.
 * The unit toggle stores 0 or 1 under selectedUnit and is shown only while demoActive is true,
 * which is also its default. The model and connector spinners are filled from string-array
 * resources, and each stores the chosen position, which is read back to restore the selection. The
 * reset button removes the stored device and demo flag, then clears connection state on the
 * ConnectionManager singleton and stops Bluetooth scanning.
 */
package com.quaretix.myenergica.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.adapters.SettingsConnectorSpinnerAdapter;
import com.quaretix.myenergica.adapters.SettingsModelSpinnerAdapter;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.services.ConnectionManager;

import java.util.Arrays;
import java.util.List;

public class ConfigFragment extends Fragment {
    private MainActivity mActivity;
    private ImageView backBtn;
    private Button resetBtn;
    private View rootView;

    private LinearLayout unitContainer;
    private TextView unitLeft;
    private TextView unitRight;

    private Spinner modelSpinner;
    private Spinner connectorSpinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast means this fragment must be hosted by MainActivity; the activity is used for
        // preferences, adapters and the back action.
        mActivity = (MainActivity) getActivity();
        rootView = inflater.inflate(R.layout.activity_settings, container, false);
        backBtn = (ImageView) rootView.findViewById(R.id.left_btn);


        unitContainer = (LinearLayout) rootView.findViewById(R.id.settings_row1);
        unitLeft = (TextView) rootView.findViewById(R.id.settings_units_left);
        unitRight = (TextView) rootView.findViewById(R.id.settings_units_right);

        modelSpinner = (Spinner) rootView.findViewById(R.id.settings_model_spinner);
        connectorSpinner = (Spinner) rootView.findViewById(R.id.settings_connector_spinner);


        resetBtn = (Button) rootView.findViewById(R.id.settings_reset_btn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        // Any stored value other than 1, including the default 0, activates the left option.
        int selectedUnit = Help.getSharedPrefs(mActivity).getInt("selectedUnit", 0);
        switch (selectedUnit) {
            case 1:
                unitRight.setActivated(true);
                unitLeft.setActivated(false);
                break;
            default:
                unitRight.setActivated(false);
                unitLeft.setActivated(true);
                break;
        }

        unitLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap saves first and then updates both views, so exactly one option stays
                // activated.
                Help.getSharedPrefs(mActivity).edit().putInt("selectedUnit", 0).apply();
                unitRight.setActivated(false);
                unitLeft.setActivated(true);
            }
        });

        unitRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Help.getSharedPrefs(mActivity).edit().putInt("selectedUnit", 1).apply();
                unitRight.setActivated(true);
                unitLeft.setActivated(false);
            }
        });

        // A missing key counts as true, so the unit row stays visible until demoActive is stored
        // as false.
        boolean demoActive = Help.getSharedPrefs(mActivity).getBoolean("demoActive", true);

        if (demoActive) {
            unitContainer.setVisibility(View.VISIBLE);
        } else {
            unitContainer.setVisibility(View.GONE);
        }

        // Stored selections are positions in these arrays, so reordering an array changes what a
        // saved index means.
        List<String> modelData = Arrays.asList(getResources().getStringArray(R.array.settings_model_data));
        List<String> connectorData = Arrays.asList(getResources().getStringArray(R.array.settings_connector_data));
        List<String> connectorIcons = Arrays.asList(getResources().getStringArray(R.array.settings_connector_icons));

        SettingsModelSpinnerAdapter modelAdapter = new SettingsModelSpinnerAdapter(mActivity, modelData);
        // The connector adapter takes names and icons as parallel lists, matched by position.
        SettingsConnectorSpinnerAdapter connectorAdapter = new SettingsConnectorSpinnerAdapter(mActivity, connectorData, connectorIcons);

        modelSpinner.setAdapter(modelAdapter);
        connectorSpinner.setAdapter(connectorAdapter);

        int selectedModel = Help.getSharedPrefs(mActivity).getInt("selectedModel", 0);
        int selectedConnector = Help.getSharedPrefs(mActivity).getInt("selectedConnector", 0);

        // Restores the saved positions; each saved index must be within its array's size.
        modelSpinner.setSelection(selectedModel);
        connectorSpinner.setSelection(selectedConnector);

        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the position, not the label.
                Help.getSharedPrefs(mActivity).edit().putInt("selectedModel", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        connectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Help.getSharedPrefs(mActivity).edit().putInt("selectedConnector", i).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing demoActive makes it read as true again, which is why the unit row is
                // shown right after.
                Help.getSharedPrefs(mActivity)
                        .edit()
                        .remove("demoActive")
                        .remove("SETTINGS_DEVICE")
                        .apply();
                // Clears the stored address and turns off auto-reconnect on the shared
                // ConnectionManager before stopping the scan.
                ConnectionManager.getInstance().MAC = "";
                unitContainer.setVisibility(View.VISIBLE);
                ConnectionManager.getInstance().mAutoReconnect = false;
                ConnectionManager.getInstance().getBleWrapper().stopScanning();
                // The disconnect, the close and the device-list clear happen only while connected;
                // otherwise the device list is left as it is.
                if (ConnectionManager.getInstance().getBleWrapper().isConnected()) {
                    ConnectionManager.getInstance().getBleWrapper().disconnect();
                    ConnectionManager.getInstance().getBleWrapper().close();
                    ConnectionManager.getInstance().mDevices.clear();
                }
                Toast.makeText(mActivity, "Bluethooth pairing reset", Toast.LENGTH_SHORT).show();
            }
        });

        return rootView;
    }
}
