/*
 * Lets the user reorder the dashboard cards by dragging them in a grid, then saves the new order
 * and reports it back to the caller. onCreate reads a JSON card list from the launching intent
 * into cardList, and initFeatureCards binds that same list to the grid adapter. An ItemTouchHelper
 * callback rearranges cardList in place on each drag step and notifies the adapter. The done
 * button turns cardList into a comma-separated string of card keys, writes it to shared
 * preferences, and finishes with a result. Navigating back finishes without saving.
 */
package crop.computer.askey.askeymeshwifi.dashboard.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.adapter.CardGridAdapter;
import crop.computer.askey.askeymeshwifi.dashboard.decorator.ItemDecorationAlbumColumns;
import crop.computer.askey.askeymeshwifi.dashboard.model.Card;
import crop.computer.askey.askeymeshwifi.helper.TextFontHelper;
import crop.computer.askey.askeymeshwifi.model.json_converter.CardJsonConverter;
import crop.computer.askey.askeymeshwifi.utility.Constant;
import crop.computer.askey.askeymeshwifi.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;

public class EditCardsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Stable keys that make up the saved order string; cards whose name resource is not recognised
     * are saved as the unknown key.
     */
    public static final String CARD_UNKNOWN_FUNCTION = "unknown_function";
    public static final String CARD_CONNECTED_DEVICES = "connected_devices";
    public static final String CARD_GUEST_WIFI = "guest_wifi";
    public static final String CARD_MESH_NETWORK = "mesh_network";
    public static final String CARD_PARENTAL_CONTROLS = "parental_controls";

    /**
     * Result extra key that the caller checks to learn the order was changed.
     */
    public static final String CHANGE_CARDS_ORDER = "change.cards.order";

    private static final String LOG_TAG = "LOG_TAG_" + EditCardsActivity.class.getSimpleName();
    private ArrayList<Card> cardList;
    private RecyclerView rcCardGrid;
    private CardGridAdapter cardAdapter;
    private ItemTouchHelper cardEditHelper;
    /**
     * Selects how a drag step rearranges cardList: true exchanges just the two entries, false
     * shifts the dragged card and moves the cards between one slot over.
     */
    private boolean ifSwap = false;
    /**
     * Read from the launching intent; a missing extra counts as false, which makes onResume mark
     * every card with a network issue.
     */
    private boolean isConectedAccountMesh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_cards);
        Utility.keepScreenOn(this);
        //字型替換
        TextFontHelper fontHelper = new TextFontHelper(this.getAssets(), "fonts/Roboto-Regular.ttf");
        ViewGroup container = (ViewGroup) findViewById(android.R.id.content);
        fontHelper.replaceFonts(container);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        TextFontHelper.setSpecialFonts(getAssets(), toolbarTitle, "Medium");

        String cardListJson = getIntent().getStringExtra(CardJsonConverter.CARD_LIST_JSON);
        isConectedAccountMesh = getIntent().getBooleanExtra("isConectedAccountMesh", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //set navigation listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditCardsActivity.this.finish();
            }
        });
        cardList = CardJsonConverter.convertToCards(cardListJson);

        findViewById(R.id.btn_done).setOnClickListener(this);

        initFeatureCards();

    }

    private void notifyChangeCardsOrderAndFinish() {
        Intent intent = new Intent();
        intent.putExtra(CHANGE_CARDS_ORDER, true);
        // EDIT_CARDS_MODE_RESULT_CODE with CHANGE_CARDS_ORDER set to true is how the caller learns
        // the order changed; back navigation finishes with neither.
        setResult(DashboardActivity.EDIT_CARDS_MODE_RESULT_CODE, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isConectedAccountMesh){
            // Runs on every resume, so the cards are reset each time the screen returns while the
            // flag is false.
            showNetWorkIssue();
        }
    }

    /**
     * 當網路異常時   <br>
     * 1.將所有 card 的 NetWorkIssue 設為 true <br>
     */
    private void showNetWorkIssue() {
        // Also clears the executed state and zeroes the device count, so no card shows stale data
        // for the network-issue state.
        for (Card card : cardList) {
            card.setNetWorkIssue(true);
            card.setExecuted(false);
            card.setDeviceNumber(0);
        }
    }

    private void initFeatureCards() {

        rcCardGrid = (RecyclerView) findViewById(R.id.rc_card_grid);

        rcCardGrid.setLayoutManager(new GridLayoutManager(this, Constant.CARD_COLUMN_NUMBER));
        cardAdapter = new CardGridAdapter(cardList);

        rcCardGrid.setAdapter(cardAdapter);

        rcCardGrid.addItemDecoration(new ItemDecorationAlbumColumns(1));

        cardEditHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag is allowed in all four directions because cards sit in a grid and may move
                // across rows. A swipe flag of 0 turns swiping off, so onSwiped is never reached.
                return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // Adapter positions are read before cardList changes so that the notify call below
                // reports the same indices.
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                printCardOrder("before moving");
                if (ifSwap) {//swap前後
                    Collections.swap(cardList, fromPosition, toPosition);
                } else {
                    moveCard(fromPosition, toPosition, cardList);
                }

                printCardOrder("after moving");

                // A two-entry swap does not match the single-item move that notifyItemMoved
                // describes, so that branch redraws everything. A shift matches notifyItemMoved
                // exactly.
                if (ifSwap) {
                    cardAdapter.notifyDataSetChanged();
                } else {
                    cardAdapter.notifyItemMoved(fromPosition, toPosition);
                }

                // Returning true tells ItemTouchHelper the move was applied, so it keeps tracking
                // the drag from the new position.
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Keeps the default behaviour, so dragging starts on a long press.
                return super.isLongPressDragEnabled();
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return super.isItemViewSwipeEnabled();
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }
        });
        cardEditHelper.attachToRecyclerView(rcCardGrid);
    }


    /**
     * Works like removing the card and reinserting it at the new index. For example, on [A,B,C,D]
     * with from=1 and to=3, the steps give [A,C,B,D] and then [A,C,D,B]. When from equals to,
     * neither loop runs and the list is unchanged.
     */
    private void moveCard(int from, int to, ArrayList<Card> cardList) {
        // shift the item one step at a time from its old position to the new one
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(cardList, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(cardList, i, i - 1);
            }
        }


    }

    private void printCardOrder(String action) {
        StringBuilder sb = new StringBuilder();
        for (Card card : cardList) {

            sb.append(getCardNameStr(card.getName()));
            sb.append(",");
        }

    }

    private void storedCardsOrder() {

        // A null list skips saving, so the stored order is left as it was.
        if (cardList != null) {
            this.storedCardsOrderLocal(generateCardOrderString());
        }
    }

    /**
     * Joins the card keys with commas and no trailing comma. For example, connected devices then
     * guest Wi-Fi gives "connected_devices,guest_wifi". An empty list gives "".
     */
    private String generateCardOrderString() {

        StringBuilder sb = new StringBuilder();
        int size = cardList.size();
        for (int i = 0; i < size; i++) {

            Card card = cardList.get(i);
            sb.append(getCardNameStr(card.getName()));
            if (i < size - 1) {
                sb.append(",");
            }

        }
        return sb.toString();
    }

    private void storedCardsOrderLocal(String cardOrder) {

        Application app = this.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(Constant.PREF_KEY, Context.MODE_PRIVATE);
        // apply() writes asynchronously, so the value may reach disk after the activity finishes.
        prefs.edit().putString(Constant.CARDS_ORDER, cardOrder).apply();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_done:
                // The order is saved before the result is set, so the preference already holds the
                // new order when the caller reacts to CHANGE_CARDS_ORDER.
                storedCardsOrder();
                notifyChangeCardsOrderAndFinish();
                break;
        }
    }

    /**
     * Takes the card's name string-resource id, not the text itself. Each id maps to a key that
     * stays the same in every locale. Any other id maps to CARD_UNKNOWN_FUNCTION, so several
     * unrecognised cards save as duplicate keys.
     */
    private String getCardNameStr(int cardNameStrId) {

        String name = "";
        switch (cardNameStrId) {
            case R.string.activity_dashboard_card_connected_devices:
                name = CARD_CONNECTED_DEVICES;
                break;
            case R.string.activity_dashboard_card_guest_wifi:
                name = CARD_GUEST_WIFI;
                break;
            case R.string.activity_dashboard_card_mesh_network:
                name = CARD_MESH_NETWORK;
                break;
            case R.string.activity_dashboard_card_parental_controls:
                name = CARD_PARENTAL_CONTROLS;
                break;
            default:
                name = CARD_UNKNOWN_FUNCTION; // unknow card
                break;
        }

        return name;
    }

}
