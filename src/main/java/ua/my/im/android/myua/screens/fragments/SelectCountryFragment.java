/*
 * Lists the countries parsed from a JSON asset and lets the user pick one. The letter of the
 * current country arrives in the fragment arguments and marks its row. Tapping a row posts a
 * CountrySelectedEvent on the default EventBus and finishes the activity, so a registered handler
 * such as LoginFragment's receives the choice. The adapter is an inner class that reads the
 * fragment's countries and selectedCountry fields directly.
 */
package ua.my.im.android.myua.screens.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import ua.my.im.android.myua.BaseActivity;
import ua.my.im.android.myua.BaseFragment;
import ua.my.im.android.myua.R;
import ua.my.im.android.myua.events.CountrySelectedEvent;
import ua.my.im.android.myua.helpers.Intents;
import ua.my.im.android.myua.objects.Countries;
import ua.my.im.android.myua.objects.CountryPhoneCode;

public class SelectCountryFragment extends BaseFragment {

    private RecyclerView countriesList;
    private RecyclerView.LayoutManager mLayoutManager;
    private CountriesAdapter countriesAdapter;
    /**
     * Country letter from the arguments; each row's countryLetter is compared with it to decide
     * whether to show the check mark.
     */
    private String selectedCountry;
    private Countries countries;

    @Override
    public boolean needEventBus() {
        // Posting through EventBus.getDefault needs no registration, and this fragment only sends
        // events, so it opts out.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The letter is stored under Intents.EXTRA_COUNTRY; the fragment expects arguments to be
        // set when it is created.
        selectedCountry = args.getString(Intents.EXTRA_COUNTRY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_country, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countriesList = (RecyclerView) view.findViewById(R.id.list_countries);
        mLayoutManager = new LinearLayoutManager(getActivity());
        countriesList.setLayoutManager(mLayoutManager);
        // Adds a divider between rows, with its colour, size and start and end margins taken from
        // resources.
        countriesList.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .colorResId(R.color.divider)
                        .sizeResId(R.dimen.dimen_divider)
                        .marginResId(R.dimen.dimen_60px, R.dimen.dimen_0)
                        .build());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Gson gson = new Gson();
        // The list is parsed again each time the activity is created. It must be set before the
        // adapter is attached, because getItemCount reads it.
        countries = gson.fromJson(((BaseActivity) getActivity()).loadJSONFromAsset(), Countries.class);
        // An existing adapter is kept and told its data changed, rather than replaced.
        if (countriesAdapter == null) {
            countriesAdapter = new CountriesAdapter();
            countriesList.setAdapter(countriesAdapter);
        } else {
            countriesAdapter.notifyDataSetChanged();
        }
    }

    public class CountriesAdapter extends RecyclerView.Adapter<CountriesAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView countryName;
            public ImageView countrySelected;
            public View rootView;

            public ViewHolder(View v) {
                super(v);
                countryName = (TextView) v.findViewById(R.id.country_name);
                countrySelected = (ImageView) v.findViewById(R.id.selected_indicator);
                rootView = v.findViewById(R.id.root_view);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_country, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Binds "(+code) name" and shows the indicator only for the selected letter. Both branches
         * set visibility because recycled rows keep their previous state.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final CountryPhoneCode item = countries.get(position);
            String name = "(+" + item.code + ") " + item.countryName;
            holder.countryName.setText(name);
            if (item.countryLetter.equals(selectedCountry))
                holder.countrySelected.setVisibility(View.VISIBLE);
            else
                holder.countrySelected.setVisibility(View.GONE);

            // The click handler captures this row's item, posts it on the event bus, then closes
            // the screen.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new CountrySelectedEvent(item));
                    getActivity().finish();
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }
    }
}
