/*
 * Shows a bike's diagnostic trouble codes (DTCs) both as an expandable list and as coloured
 * overlays on a layered synoptic image. onCreateView loads parallel resource arrays into maps
 * keyed by DTC key and fills dTC_List, with sample keys in demo mode. It also loads the layer
 * drawable for the selected model. The static updateListData and updateDiagnosticOverlay then
 * rebuild the list and the overlays from dTC_List. Most state is static and is shared by every
 * instance, so those methods work only after onCreateView has run; per-layer overlay states live
 * in mDiagStatus, which is kept across view recreation and saved in the instance state.
 */
package com.quaretix.myenergica.fragments;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.myenergica.R;
import com.quaretix.myenergica.adapters.expandables.ExpandableListAdapter;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.services.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDiag_1 extends Fragment implements View.OnClickListener {

    public static final String TAG = "Fragment_diag_1";

    public static final String SAVED_DIAG_SYN_STATUS = "DiagSynopticStatus";

    /**
     * Return codes share values with the list sentinels: OUT_OF_BOUNDS, INVALID_KEY and
     * DTC_LIST_NO_FAULT are all -1, and STATUS_NOT_SUPPORTED and DTC_LIST_UPDATING are both -2.
     */
    public static final int OUT_OF_BOUNDS = -1;
    public static final int STATUS_NOT_SUPPORTED = -2;
    public static final int OK = 0;
    public static final int NOT_AN_INSTANCE = -3;
    public static final int INVALID_KEY = -1;
    public static final int DTC_LIST_NO_FAULT = -1;
    public static final int DTC_LIST_UPDATING = -2;

    public static final int MAX_LAYER = 10; // Must keep coherence with the # of layer in the bitmap
    public static final int MAX_STATUS = 2;

    /**
     * Layer numbers are 1-based, as encoded in the overlay index bits; callers subtract one to get
     * the drawable index.
     */
    public static final int SYN_BATTERY_LAYER = 1;
    public static final int SYN_MOTOR_LAYER = 2;
    public static final int SYN_INVERTER_LAYER = 3;
    public static final int SYN_VCU_LAYER = 4;
    public static final int SYN_ABS_LAYER = 5;
    public static final int SYN_THROTTLE_LAYER = 6;
    public static final int SYN_BEAM_LAYER = 7;
    public static final int SYN_POSLIGHTS_LAYER = 8;
    public static final int SYN_TURN_LAYER = 9;
    public static final int SYN_CHARGER_LAYER = MAX_LAYER;

    // Overlay definition: bits [7,6] hold the level (error / warning), bits [5..0] the layer index
    public static final int SYN_ERR_FLAG = 0x80;
    public static final int SYN_WARN_FLAG = 0x40;
    public static final int SYN_MODIFIER_MASK = 0xC0;
    public static final int SYN_OVERLAY_MASK = 0x3F;

    /**
     * Diag. Fragment varibles
     */

    private static int[] mDiagStatus;

    private ExpandableListAdapter expDtcListAdapter;
    private static ExpandableListView expDtcListView;

    public static View rootView;
    private static Context appContext;
    private static LayerDrawable synopticLayerDrawable;
    private static int clickStatus = 0;
    private Button mButton;
    public static ImageView imgViewSynoptic;
    public ImageView imgView_synoptic_bg;

    /**
     * Codes in display order; the adapter reads this same list object.
     */
    private static List<String> listDataHeader;

    /**
     * Maps each code text to a one-element list holding its description.
     */
    private static HashMap<String, List<String>> listDataChild;

    private String[] DTC_CODES;
    private String[] DTC_DESC;
    private int[] DTC_OVERLAY;
    private int[] DTC_KEY;

    /**
     * Fixed table of DTC_TABLE_DIM keys; zero marks an empty slot.
     */
    public static int[] dTC_List;

    private static HashMap<Integer, String> mHashMapDTC_CODES;
    private static HashMap<Integer, String> mHashMapDTC_DESC;
    private static HashMap<Integer, Integer> mHashMapDTC_OVERLAY;
    private Toolbar topbar;

    public static final int DTC_TABLE_DIM = 200;     // Size of the DTC list; unused locations are left to 0

    public static int dtc_last_idx = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init List_DTC
        dTC_List = new int[DTC_TABLE_DIM];

        listDataHeader = new ArrayList<String>();

        listDataChild = new HashMap<String, List<String>>();

        appContext = getContext();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_diag_1, container, false);

        // Demo mode is on when the preference has never been written.
        boolean demoActive = Help.getSharedPrefs(getActivity()).getBoolean("demoActive", true);

        topbar = (Toolbar) rootView.findViewById(R.id.topbar);
        ImageView leftBtn = (ImageView) topbar.findViewById(R.id.left_btn);
        TextView title = (TextView) topbar.findViewById(R.id.title);

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        if (demoActive) {
            title.setText(getString(R.string.title_diag_demo));

            // Sample keys for demo mode; each is looked up in the resource-backed maps like a real
            // DTC.
            dTC_List[0] = 3;
            dTC_List[1] = 196612;
            dTC_List[2] = 16;
            dTC_List[3] = 22;
            dTC_List[4] = 65566;
            dTC_List[5] = 65573;
            dTC_List[6] = 61;
            dTC_List[7] = 36;
            dTC_List[8] = 65575;
            dTC_List[9] = 65556;
        }
        // Associate Variable to the widget of the screen
        imgViewSynoptic = (ImageView) rootView.findViewById(R.id.imgViewSynoptic);
        imgView_synoptic_bg = (ImageView) rootView.findViewById(R.id.imageViewSynopticBg);

        // Create hash tables mapping each DTC key to its code, description and overlay
        DTC_KEY = getResources().getIntArray(R.array.DTC_KEY);
        DTC_CODES = getResources().getStringArray(R.array.DTC_CODES);
        DTC_DESC = getResources().getStringArray(R.array.DTC_DESCRIPTION);
        DTC_OVERLAY = getResources().getIntArray(R.array.DTC_OVERLAY);

        mHashMapDTC_CODES = new HashMap<>();
        mHashMapDTC_DESC = new HashMap<>();
        mHashMapDTC_OVERLAY = new HashMap<>();
        // Populate the hash maps
        for (int i = 0; i < DTC_KEY.length; i++) {
            mHashMapDTC_CODES.put(DTC_KEY[i], DTC_CODES[i]);
            mHashMapDTC_DESC.put(DTC_KEY[i], DTC_DESC[i]);
            mHashMapDTC_OVERLAY.put(DTC_KEY[i], DTC_OVERLAY[i]);
        }

        // get the listview
        expDtcListView = (ExpandableListView) rootView.findViewById(R.id.lvDtc);

        // populate the list data depending on the connection state
        if(ConnectionManager.getInstance().isConnected()) {
            // While connected, a placeholder row is shown until updateListData replaces it.
            addListData(DTC_LIST_UPDATING);
        }

        // The adapter keeps the static header and child collections, which updateListData later
        // edits in place.
        expDtcListAdapter = new ExpandableListAdapter(this.getContext(), listDataHeader, listDataChild);
        expDtcListView.setAdapter(expDtcListAdapter);

        // Init / restore the Diagnostic Status
        if (mDiagStatus == null) {
            // Allocated only once, so statuses set by an earlier instance carry over to a new
            // view.
            mDiagStatus = new int[MAX_LAYER];
        }

        int bikeModel = Help.getSharedPrefs(getActivity()).getInt("selectedModel", 0);
        switch(bikeModel) {
            case 1:
                synopticLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(appContext, R.drawable.diag_sinottico_eva);
                break;
            default:
                synopticLayerDrawable = (LayerDrawable) ContextCompat.getDrawable(appContext, R.drawable.diag_sinottico_ego);
                break;
        }

        mButton = (Button) rootView.findViewById(R.id.button);
        mButton.setOnClickListener(this);

        // Reapplies the kept statuses to the freshly loaded drawable; this must follow the
        // drawable load above.
        for (int i = 0; i < MAX_LAYER; i++) {
            setDiagnosticOverlay(i, mDiagStatus[i]);
        }

        if(demoActive) {
            updateListData();
            updateDiagnosticOverlay();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the static appContext set in onCreateView.
        int selectedModel = Help.getSharedPrefs(appContext).getInt("selectedModel", 0);
        switch (selectedModel) {
            case 1:
                imgView_synoptic_bg.setImageResource(R.drawable.bike_eva_bg);
                break;
            default:
                imgView_synoptic_bg.setImageResource(R.drawable.bike_ego_bg);
                break;
        }
    }

    /**
     * Cycles the status of a few synoptic layers on each click.
     */
    @Override
    public void onClick(View v) {
        // The status cycles 0, 1, 2, 0, so each click hides the layers, then shows them at level
        // 1, then at level 2.
        if (clickStatus >= MAX_STATUS) {
            clickStatus = 0;
        } else {
            clickStatus++;
        }
        // Layer constants are 1-based and drawable indices 0-based, hence the minus one.
        setDiagnosticOverlay(SYN_ABS_LAYER - 1, clickStatus);
        setDiagnosticOverlay(SYN_MOTOR_LAYER - 1, clickStatus);
        setDiagnosticOverlay(SYN_BATTERY_LAYER - 1, clickStatus);
        setDiagnosticOverlay(SYN_THROTTLE_LAYER - 1, clickStatus);
    }

    public static int updateDiagnosticOverlay() {

        // Populate the Diagnostic Status vector depending on DTC list and descrption / overlay matching
        // Walk and read all the DTC_LIST

        int[] synopticOverlayStatus = new int[MAX_LAYER];

        // Clear Synoptic Status
        for (int i = 0; i < MAX_LAYER; i++) {
            synopticOverlayStatus[i] = 0;
        }

        // Each of the DTC_TABLE_DIM slots is looked up; keys without an overlay entry are skipped.
        for (int i = 0; i < dTC_List.length; i++) {

            // Check if in the DTC_OVERLAY list there is the DTC (try to avoid errors)
            if (mHashMapDTC_OVERLAY.containsKey(dTC_List[i])) {
                // if so, extract the row in the list
                int dtc = mHashMapDTC_OVERLAY.get(dTC_List[i]).intValue();

                // An overlay whose index bits are zero has no synoptic layer and is ignored.
                if ((dtc & SYN_OVERLAY_MASK) != 0) {
                    if ((dtc & SYN_OVERLAY_MASK) >> 6 > MAX_LAYER) {
                        // Invalid Overlay
                        continue;
                    }

                    // Example: overlay 0x83 gives level (0x83 & 0xC0) >> 6 = 2 and index 0x83 &
                    // 0x3F = 3, i.e. drawable layer 2 at error level.
                    int tmp_level = (dtc & SYN_MODIFIER_MASK) >> 6; // retrive the level (error / warning)

                    int tmp_index = dtc & SYN_OVERLAY_MASK; // retrive the index (Battery...)

                    // Be sure we override only with higer level otherwise put the new one
                    if ((tmp_level > MAX_STATUS) || (tmp_index > MAX_LAYER) || (tmp_index <= 0)) {
                        // Level 3, where both flag bits are set, and indices outside 1..MAX_LAYER
                        // are dropped.
                        continue;
                    }

                    // Keeps the highest level per layer: warning (1) and error (2) DTCs on the
                    // same layer leave 2, whatever order they come in.
                    if (synopticOverlayStatus[tmp_index - 1] < tmp_level) {
                        synopticOverlayStatus[tmp_index - 1] = tmp_level;   // Override
                    }
                }
            }
        }

        // Apply the overlay status
        for (int i = 0; i < MAX_LAYER; i++) {
            setDiagnosticOverlay(i, synopticOverlayStatus[i]);
        }

        // Forces the layer drawable to redraw after all its layers have changed.
        invalidateSynoptic();

        return 0;
    }

    private static void invalidateSynoptic() {
        synopticLayerDrawable.invalidateSelf();
    }

    public static int setDiagnosticOverlay(int layer, int status) {

        int result = OK;

        // Bad input returns an error code without touching the drawable or mDiagStatus.
        if ((layer > MAX_LAYER) || (layer < 0)) {
            result = OUT_OF_BOUNDS;
            return result;
        }

        if ((status < 0) || (status > MAX_STATUS)) {
            result = STATUS_NOT_SUPPORTED;
            return result;
        }

        if (status == 0) {
            // Status 0 hides the layer by making it fully transparent.
            synopticLayerDrawable.getDrawable(layer).setAlpha(0);
        } else {
            // A nonzero status picks the layer's drawable level, then makes the layer opaque.
            synopticLayerDrawable.getDrawable(layer).setLevel(status);
            synopticLayerDrawable.getDrawable(layer).setAlpha(255);
        }

        mDiagStatus[layer] = status;
        // Setting the drawable again makes the image view show the change.
        imgViewSynoptic.setImageDrawable(synopticLayerDrawable);

        return result;
    }

    /**
     * Appends one header/child pair. Positive keys are looked up in the maps; an unknown key adds
     * nothing and returns INVALID_KEY. Key 0 adds nothing, and the two negative sentinels add
     * fixed text rows.
     */
    private static int addListData(int key) {

        String code = "";
        String description = "";

        if (key > 0) {
            // Lookup the hash maps and populate the listdata
            code = mHashMapDTC_CODES.get(key); // get code
            if (code == null) {
                return INVALID_KEY;
            }
            description = mHashMapDTC_DESC.get(key);
        } else if (key == 0) {
            return -1;
        } else if (key == DTC_LIST_NO_FAULT) {
            code = "No Fault";
            description = "Status OK";
        } else if (key == DTC_LIST_UPDATING) {
            code = "Updating List";
            description = "Wait...";
        }
        // Both collections are keyed by code text, so a repeated code adds a second header but
        // replaces the earlier child entry.
        listDataHeader.add(code);
        List<String> mChild = new ArrayList<String>();
        mChild.add(description);
        listDataChild.put(code, mChild);

        return 0;
    }

    public static int updateListData() {

        int result = OK;

        // Update the listview from the DTC_key
        if (dTC_List != null) {

            // Clear any previous data
            listDataHeader.clear();
            for (int j = 0; j < DTC_TABLE_DIM; j++) {
                if (dTC_List[j] != 0) {
                    addListData(dTC_List[j]);
                }
            }
            // No valid DTC was added, so a single "No Fault" row is shown instead of an empty
            // list.
            if (listDataHeader.isEmpty()) {
                addListData(DTC_LIST_NO_FAULT);
            }
            // The adapter already holds these collections, so redrawing the rows is enough.
            expDtcListView.invalidateViews();
            result = OK;
        } else {
            // Returned when onCreateView has not yet created dTC_List.
            result = NOT_AN_INSTANCE;
        }
        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Save the Diagnostic Status for active overlays
        outState.putIntArray(SAVED_DIAG_SYN_STATUS, mDiagStatus);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {

        super.onViewStateRestored(savedInstanceState);

        // Restore the status
        if (savedInstanceState == null) {
            return;
        }

        try {
            // The restored array goes into mDiagStatus only; the overlays already drawn in
            // onCreateView are not reapplied here.
            mDiagStatus = savedInstanceState.getIntArray(SAVED_DIAG_SYN_STATUS);
        }

        catch (Exception e) {
            Log.e(TAG, e.toString());
            return;
        }
    }
}
