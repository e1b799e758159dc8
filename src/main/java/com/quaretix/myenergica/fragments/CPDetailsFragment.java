/*
 * Shows the details of one charging point passed in as a parcelable argument, and lets the user
 * open directions or the operator's website. newInstance packs the point into the arguments.
 * onCreate reads it back and records the fragment in the static instance. onCreateView inflates
 * the layout, binds the views and calls updateViews to fill them, adding a row for each compatible
 * connection only. The back button and any outside caller close the panel through the static
 * removeCPDetails, which also clears the MainActivity.cpDetailsOpen flag that the map screen sets
 * when it opens this panel.
 */
package com.quaretix.myenergica.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.model.Const;
import com.quaretix.myenergica.model.ocm.Connection;
import com.quaretix.myenergica.model.ocm.POI;

import java.util.Locale;

public class CPDetailsFragment extends Fragment {

    /**
     * Holds the most recently created fragment until removeCPDetails removes it. removeCPDetails
     * acts on this one only, so if two panels exist only the newer one can be removed this way.
     */
    private static CPDetailsFragment instance;

    /**
     * The point read from the arguments in onCreate. updateViews uses it and its address info
     * without checks, so it must be set before the view is created.
     */
    private POI selectedPOI;

    private Toolbar mToolbar;

    private LinearLayout portsContainer;

    private TextView cpointName, cpointAddress, cpointPriceHour, cpointPriceSession, cpointPriceKwh, cpointPhoneNumber;

    private LinearLayout websiteContainer;

    public static CPDetailsFragment newInstance(POI selectedPOI) {
        CPDetailsFragment frag = new CPDetailsFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putParcelable("selectedPOI", selectedPOI);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before the arguments are read, so removeCPDetails can find this fragment even
        // when there are no arguments.
        instance = this;


        // Arguments survive fragment re-creation, so the point is restored from them rather than
        // kept only in the field.
        if (getArguments() != null) {
            selectedPOI = getArguments().getParcelable("selectedPOI");

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.activity_charge_point_details, container, false);
        mToolbar = (Toolbar) root.findViewById(R.id.cpoint_details_topbar);
        ImageView mLeftBtn = (ImageView) root.findViewById(R.id.cpoint_details_topbar_left_btn);
        cpointPhoneNumber = (TextView) root.findViewById(R.id.cpoint_details_number);
        cpointName = (TextView) root.findViewById(R.id.cpoint_details_name);
        cpointAddress = (TextView) root.findViewById(R.id.cpoint_details_address);
        cpointPriceHour = (TextView) root.findViewById(R.id.cpoint_details_price_per_hour);
        cpointPriceSession = (TextView) root.findViewById(R.id.cpoint_details_price_per_session);
        cpointPriceKwh = (TextView) root.findViewById(R.id.cpoint_details_price_per_kwh);
        portsContainer = (LinearLayout) root.findViewById(R.id.cpoint_details_ports_container);
        websiteContainer = (LinearLayout) root.findViewById(R.id.cpoint_details_website_container);


        // The top-bar button closes the panel the same way outside callers do, so the open flag is
        // cleared too.
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCPDetails();
            }
        });

        // Every view must be bound above before it is filled here.
        updateViews();
        return root;
    }

    /**
     * Fills each view from selectedPOI. Views are freshly inflated on each onCreateView, so port
     * rows are always appended to an empty container.
     */
    private void updateViews() {
        cpointPhoneNumber.setText(selectedPOI.getAddressInfo().getContactTelephone1());
        cpointName.setText(selectedPOI.getAddressInfo().getTitle());

        // The whole address line is underlined, with a span from 0 to its length, to mark it as
        // tappable.
        SpannableString address = new SpannableString(selectedPOI.getAddressInfo().getAddressLine1());
        address.setSpan(new UnderlineSpan(), 0, address.length(), 0);
        cpointAddress.setText(address);
        cpointAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a directions request to the point's coordinates: latitude 45.5 and
                // longitude 9.2 give daddr=45.5,9.2.
                Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?daddr="+selectedPOI.getAddressInfo().getLatitude()+","+selectedPOI.getAddressInfo().getLongitude());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricting the intent to the maps app package makes startActivity throw when
                // that app is missing; the catch below logs it instead of crashing.
                browserIntent.setPackage("com.google.android.apps.maps");
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Help.e("Couldn't start maps.");
                    e.printStackTrace();
                }
            }
        });
        // The hour-price view gets the usage cost text exactly as it comes.
        cpointPriceHour.setText(selectedPOI.getUsageCost());
        // Operator details are optional. Without them, the session and kWh views keep their layout
        // text and the website row gets no listener.
        if(selectedPOI.getOperatorInfo() != null) {
            // Despite their names, the session view shows the operator title and the kWh view
            // shows the operator's website URL.
            cpointPriceSession.setText(selectedPOI.getOperatorInfo().getTitle());
            final String url = selectedPOI.getOperatorInfo().getWebsiteURL();
            cpointPriceKwh.setText(url);
            // An absent or empty URL leaves the website row without a click action.
            if(url != null && !url.equals("")) {
                websiteContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the URL again at click time. The check above ensured it was
                        // non-empty when the listener was set.
                        String url =selectedPOI.getOperatorInfo().getWebsiteURL();
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                });
            }
            cpointPriceKwh.setSelected(true);
        }
        for(Connection connection : selectedPOI.getConnections()) {

            // Only connections that Help accepts as compatible get a row; the others are left out
            // of the list entirely.
            if(Help.checkPortCompatibility(connection)) {
                // Each row is inflated against the container for its layout params, but it is
                // attached explicitly by addView below.
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.row_cpoint_port, portsContainer, false);
                TextView portNumber = (TextView) v.findViewById(R.id.row_cpoint_port_name);
                TextView portConnectorName = (TextView) v.findViewById(R.id.row_cpoint_port_connector_name);
                TextView portChargingRate = (TextView) v.findViewById(R.id.row_cpoint_port_charging_rate);
                TextView portVoltage = (TextView) v.findViewById(R.id.row_cpoint_port_voltage);

                portNumber.setText(String.format(getString(R.string.cpoint_port_number), connection.getQuantity()));
                // The four known connector types get their icon on the right with 5 px padding.
                // Any other type has both icon and padding cleared.
                switch (connection.getConnectionTypeID()) {
                    case Const.CONNECTOR_ID_US_AC: portConnectorName.setCompoundDrawablePadding(5); portConnectorName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_charging_usa_ac,0); break;
                    case Const.CONNECTOR_ID_US_DC: portConnectorName.setCompoundDrawablePadding(5); portConnectorName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_charging_usa_dc,0); break;
                    case Const.CONNECTOR_ID_EU_AC: portConnectorName.setCompoundDrawablePadding(5); portConnectorName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_charging_eu_ac,0); break;
                    case Const.CONNECTOR_ID_EU_DC: portConnectorName.setCompoundDrawablePadding(5); portConnectorName.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ico_charging_eu_dc,0); break;
                    default: portConnectorName.setCompoundDrawablePadding(0); portConnectorName.setCompoundDrawables(null,null,null,null); break;
                }
                portConnectorName.setText(connection.getConnectionType().getTitle());
                // Level 2 renders as L2 and 230 volts as 230 V, with digits in the default locale.
                portChargingRate.setText(String.format(Locale.getDefault(), "L%d", connection.getLevelID()));
                portVoltage.setText(String.format(Locale.getDefault(), "%d V", connection.getVoltage()));

                portsContainer.addView(v);
            }
        }

    }

    /**
     * Needs a live instance, which onCreate sets. It clears the shared open flag, removes the
     * fragment through the fragment's own manager, then drops the static reference.
     */
    public static void removeCPDetails() {
        MainActivity.cpDetailsOpen = false;
        instance.getFragmentManager()
                .beginTransaction()
                .remove(instance)
                .commit();
        instance = null;
    }
}
