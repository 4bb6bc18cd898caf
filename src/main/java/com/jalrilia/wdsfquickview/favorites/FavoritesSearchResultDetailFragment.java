/*
 * Lists favourite couples from WDSFFavoritesProvider in a ListView through
 * WDSFFavouriteAdapterWithIndex. onCreate takes the division, age group and query from the
 * arguments, or fixed defaults when there are none. onCreateView inflates a fresh layout each time
 * and fills it with showTop(query) when a query is set, or with showTop(), which filters by
 * division and age group. Both fill a count text from plural resources and bind the cursor to the
 * list, and onDestroyView closes that cursor. Tapping a row checks for a Wi-Fi or mobile
 * connection, then opens a couple profile or a participant list depending on how many
 * ';'-separated parts the row's column 6 holds.
 */
package com.jalrilia.wdsfquickview.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrilia.wdsfquickview.ParticipantsListActivity;
import com.jalrilia.wdsfquickview.R;
import com.jalrilia.wdsfquickview.database.WDSFCouplesProvider;
import com.jalrilia.wdsfquickview.database.WDSFFavoritesProvider;
import com.jalrilia.wdsfquickview.database.WDSFFavouriteAdapterWithIndex;
import com.jalrilia.wdsfquickview.profile.CoupleProfileActivity;
import com.jalrilia.wdsfquickview.util.MySnackBar;

/**
 * A fragment showing the results of a search among the favourite couples.
 */
public class FavoritesSearchResultDetailFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * The fragment argument representing the item title that this fragment
     * represents.
     */
    public static final String ARG_ITEM_TITLE = "item_title";
    /**
     * These values match the keys FavoritesSearchResultAct uses when it builds this fragment's
     * arguments.
     */
    public static final String ARG_DIVISION_FILTER = "division_filter";
    public static final String ARG_AGEGROUP_FILTER = "age_group_filter";
    public static final String ARG_DISCIPLINE_FILTER = "discipline_filter";
    public static final String ARG_QUERY = "query";
    private String mDivision;
    private String mAgeGroup;
    private LayoutInflater mInflater;
    private View view;
    private Context mContext;
    /**
     * This is null only when arguments exist without a "query" entry; null selects showTop(), any
     * other value selects showTop(String).
     */
    private String PreviousQuery=null;
    /**
     * This is the discipline passed to getCouplesWithField; showTop(String) passes the same
     * literal directly.
     */
    private final String mDiscipline="Favorites";

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FavoritesSearchResultDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mDivision = getArguments().getString(ARG_DIVISION_FILTER);
            mAgeGroup=getArguments().getString(ARG_AGEGROUP_FILTER);
            PreviousQuery=getArguments().getString(ARG_QUERY);
        } else {
            // defaults
            mDivision = "General";
            mAgeGroup = "Adult";
            PreviousQuery="";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getContext();
        // The view is kept in a field, and the query is run again for each fresh layout.
        if(view == null) {
            // The layout is inflated with attachToRoot false; the fragment manager attaches the
            // returned view itself.
            view = inflater.inflate(R.layout.add_favorite_result_frame, container, false);
            ListView lv = (ListView) view.findViewById(R.id.list);
            lv.setFastScrollEnabled(true);
            mContext = view.getContext();
            Bundle args=getArguments();
            String query=null;
            if(args != null) {
                query=args.getString("QUERY");
            }
            if(PreviousQuery == null) {
                showTop();
            } else {
                showTop(PreviousQuery);
            }
        } else {
            // A view still inside a parent cannot be added to another, so the old layout is
            // detached before the field is pointed at a new one.
            ViewGroup parentView = (ViewGroup) view.getParent();
            if (parentView != null) {
                parentView.removeView(view);
            }
            view = inflater.inflate(R.layout.add_favorite_result_frame, container, false);
            final ListView lv = (ListView) view.findViewById(R.id.list);
            mContext = view.getContext();
            lv.setFastScrollEnabled(true);
            if(PreviousQuery == null) {
                showTop();
            } else {
                showTop(PreviousQuery);
            }
        }
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu,menuInflater);
        // Clearing first drops items already added by the activity, so only main_add_favoris is
        // shown.
        menu.clear();
        if(menuInflater != null ) {
            menuInflater.inflate(R.menu.main_add_favoris, menu);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fresh layout gets a new cursor, so the one the old list showed is closed here.
        ListView list = (ListView) view.findViewById(R.id.list);
        // The cursor bound in showTop is closed together with the layout that showed it, because
        // each new layout runs a fresh query.
        if (list.getAdapter() != null) ((CursorAdapter) list.getAdapter()).getCursor().close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set after onCreateView, so on the first pass the null-view fallbacks in showTop cannot
        // use it; there the view field is already set anyway.
        mInflater=getLayoutInflater();
    }

    /**
     * The argument holds the search text (PreviousQuery); it is passed to the
     * name-or-country query and into the count text.
     */
    private void showTop(String query)
    {
        // Stays 0 when the provider returns null, so the count text takes the zero plural form.
        int numMatches=0;
        WDSFFavoritesProvider favoritesProvider = new WDSFFavoritesProvider();
        Cursor result = favoritesProvider.getCoupleWithNameOrCountryField(query, "Favorites");
        // From onCreateView the view field is already set, so this fallback only helps other
        // callers; without an inflater it gives up before touching any view.
        if(view == null) {
            if (mInflater != null) {
                view = mInflater.inflate(R.layout.add_favorite_result_frame,null);
                ((ListView) view.findViewById(R.id.list)).setFastScrollEnabled(true);
            } else {
                return;
            }
        }

        view.findViewById(R.id.searchProgress).setVisibility(View.GONE);
        view.findViewById(R.id.text).setVisibility(View.VISIBLE);
        mContext = view.getContext();
        String grpPart = "";
        if (result != null) {
            numMatches=result.getCount();
        }

        // The plural form is chosen by numMatches, which is then formatted together with the
        // query; for example, 3 matches for "Smith" gives quantity 3 and arguments (3, "Smith").
        grpPart = mContext.getResources().getQuantityString(R.plurals.search_favourites_couple, numMatches, numMatches, query);
        // "%" and "All" both mean no age filter and add nothing; the default "Adult" appends " -
        // Adult".
        if (!mAgeGroup.equals("%")) {
            if (!mAgeGroup.equals("All")) {
                grpPart += " - "+mAgeGroup;
            }
        }

        mContext = view.getContext();
        // With no cursor, the header and list are hidden and only the count text is shown.
        if (result == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.list).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.text)).setText(grpPart);
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.text)).setText(grpPart);
            WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(
                    mContext, result, 0 , 1, null);
            // The list now holds the cursor through the adapter until onDestroyView closes it.
            list.setAdapter(adapter);
            // Row taps reach onItemClick below.
            list.setOnItemClickListener(this);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the favourite couples of the current division and age group.
     */
    private void showTop()
    {
        int numMatches=0;
        WDSFFavoritesProvider favouritesProvider = new WDSFFavoritesProvider();
        if(view == null) {
            if(mInflater != null) {
                // Unlike showTop(String), this fallback inflates add_favorite_frame_view.
                view = mInflater.inflate(R.layout.add_favorite_frame_view, null);
                ((ListView) view.findViewById(R.id.list)).setFastScrollEnabled(true);
            } else {
                return;
            }
        }

        view.findViewById(R.id.searchProgress).setVisibility(View.GONE);
        view.findViewById(R.id.text).setVisibility(View.VISIBLE);
        Cursor result;
        // "All" is passed on as "%", the same value the count text in showTop(String) treats as no
        // age filter.
        if (mAgeGroup.equals("All")) {
            result = favouritesProvider.getCouplesWithField(mDiscipline, mDivision, "%");
        } else {
            result = favouritesProvider.getCouplesWithField(mDiscipline, mDivision, mAgeGroup);
        }

        String grpPart = "";
        if (result != null) {
            numMatches=result.getCount();
        }
        // This uses mContext as set in onCreateView, since it is reassigned only after this line.
        grpPart = mContext.getResources().getQuantityString(R.plurals.search_favourites_results, numMatches, numMatches);

        mContext = view.getContext();
        if (result == null) {
            view.findViewById(R.id.header).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.list).setVisibility(View.INVISIBLE);
            ((TextView) view.findViewById(R.id.text)).setText(grpPart);
        } else {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            ListView list = (ListView) view.findViewById(R.id.list);
            list.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.text)).setText(grpPart);
            WDSFFavouriteAdapterWithIndex adapter = new WDSFFavouriteAdapterWithIndex(
                    mContext, result, 0, 1, null);
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The positive button copies columns 1 to 6 of the cursor row with fixed flag values into the
     * couples provider, then refreshes the adapter. The row is read when Confirm is pressed, so
     * the cursor must still be on the chosen row at that moment. Cancel has an empty listener, so
     * the dialog simply closes.
     */
    private void openConfirmAddCoupleDialog(Context context, final Cursor cur, final WDSFFavouriteAdapterWithIndex adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.addCouple_confirm);
        builder.setNegativeButton(R.string.menu_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.menu_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WDSFCouplesProvider couplesProvider = new WDSFCouplesProvider();
                couplesProvider.addCouple(cur.getString(1)
                        , cur.getString(2), cur.getString(3), cur.getString(4)
                        , cur.getString(5), cur.getString(6)
                        , "false", "false", "false", "true", 0, "");
                adapter.notifyDataSetChanged();
            }
        });

        builder.setIcon(R.mipmap.ic_launcher);

        builder.show();
    }

    public NetworkInfo getActiveNetworkInfo() {
        // This needs mContext, which onCreateView sets before any row can be clicked.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both a missing service and no active network give null, which onItemClick treats as
        // offline.
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Handles what happens when a participant or couple is clicked.
     * <p/>
     * Example:
     * If a couple is clicked on it will open up a new activity showing the profile of the couple.
     * If a participant is clicked on it will open up a new activity showing the list of participants.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        // A network that is neither Wi-Fi nor mobile, such as Ethernet, counts as connected but
        // fails the type check, and the snackbar is shown.
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        boolean validNetworkType = networkInfo != null
                                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                                || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
        // The non-short-circuit | evaluates both sides, but both are already null-safe, so the
        // result is the same as with ||.
        if (!isConnected | !validNetworkType ) {
            String message = getString(R.string.No_network);
            if(itemView != null) {
                MySnackBar.showSnackBar(message, itemView);
            }
        } else {
            // open the profile or the participant list of the clicked entry
            final ListView listView = (ListView) parent.findViewById(R.id.list);
            if (listView == null) return;
            // For a cursor-backed list, the item is the cursor moved to the tapped row.
            final Cursor cur = (Cursor) listView.getItemAtPosition(position);
            String objectID = cur.getString(6);
            // More than two parts marks a couple; for example, "x;m;w" gives ManMIN "m" and
            // WomanMIN "w". Anything shorter is opened as a participant.
            final String[] splitted = objectID.split(";");
            if (splitted != null && splitted.length > 2) {
                //is Couple
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                // This local shadows the field; the application context is used instead of the
                // activity.
                final Context mContext = activity.getApplicationContext();
                Intent intent = new Intent(mContext, CoupleProfileActivity.class);
                intent.putExtra("ManMIN", splitted[1]);
                intent.putExtra("WomanMIN", splitted[2]);
                intent.putExtra("COUPLE_ID", cur.getString(3));
                intent.putExtra("COUPLE_NAME", cur.getString(1));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //needed to start from the application context
                mContext.startActivity(intent);

            } else {
                //is participant
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                final Context mContext = activity.getApplicationContext();
                Intent intent = new Intent(mContext, ParticipantsListActivity.class);
                String pid = cur.getString(3);
                intent.putExtra("coupleID", pid);
                String name = cur.getString(1);
                String noc = cur.getString(2);
                // A name "A B" with noc "XYZ" gives the title "A B (XYZ)".
                String title = name + " (" + noc + ")";
                intent.putExtra("Title", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //needed to start from the application context
                mContext.startActivity(intent);
            }
        }
    }
}
