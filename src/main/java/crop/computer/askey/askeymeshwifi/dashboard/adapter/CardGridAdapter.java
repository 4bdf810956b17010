/*
 * Binds a list of Card objects to grid cells and reports taps. onCreateViewHolder makes the
 * adapter the click listener of every cell, and onBindViewHolder stores the bound Card in the
 * cell's tag. onClick reads that tag back and passes it to the listener given to
 * setOnCardItemClickListener. A card's network-issue flag takes precedence over its executed flag
 * for enabled state and text colour, while the schedule icon depends only on the scheduled and
 * executed flags.
 */
package crop.computer.askey.askeymeshwifi.dashboard.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import crop.computer.askey.askeymeshwifi.R;
import crop.computer.askey.askeymeshwifi.dashboard.model.Card;

import java.util.List;

public class CardGridAdapter extends RecyclerView.Adapter<CardGridAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held as passed in and read live by getItemCount and onBindViewHolder, so changes the caller
     * makes show on the next bind.
     */
    private List<Card> mCardList;
    /**
     * Null until set; taps are ignored while it is null.
     */
    private OnCardItemClickListener mOnCardItemClickListener = null;


    public CardGridAdapter(List<Card> cardList) {
        this.mCardList = cardList;
    }

    public interface OnCardItemClickListener {
        void onCardClick(View view, Card card);
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mCardName;
        public TextView mCardState;
        public TextView mCardDeviceNumber;
        public TextView mCardIssueNumber;
        public ImageView mCardIcon;
        public ImageView mCardSkdIcon;
        RelativeLayout mCardLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mCardName = itemView.findViewById(R.id.txt_card_name);
            mCardState = itemView.findViewById(R.id.txt_card_state);
            mCardDeviceNumber = itemView.findViewById(R.id.txt_card_number);
            mCardIssueNumber = itemView.findViewById(R.id.txt_card_number_issue);
            mCardIcon = itemView.findViewById(R.id.img_card_icon);
            mCardSkdIcon = itemView.findViewById(R.id.img_card_skd_icon);
            mCardLayout = itemView.findViewById(R.id.card_layout);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // One listener instance serves all cells; the tapped cell is told apart by its tag, not by
        // its holder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Card card = mCardList.get(position);
        holder.mCardName.setText(card.getName());
        holder.mCardState.setText(card.getState());


        // Counts of zero or below hide the badge rather than showing 0; the issue count below
        // follows the same rule.
        if (card.getDeviceNumber() > 0) {
            holder.mCardDeviceNumber.setVisibility(View.VISIBLE);
            holder.mCardDeviceNumber.setText(String.valueOf(card.getDeviceNumber()));
        } else {
            holder.mCardDeviceNumber.setVisibility(View.GONE);
        }

        if (card.getIssueNumber() > 0) {
            holder.mCardIssueNumber.setVisibility(View.VISIBLE);
            holder.mCardIssueNumber.setText(String.valueOf(card.getIssueNumber()));
        } else {
            holder.mCardIssueNumber.setVisibility(View.GONE);
        }

        // Every branch sets enabled, selected and colours explicitly, because holders are recycled
        // and would otherwise keep the look of the card bound before. A card with a network issue
        // is disabled and unselected, with #e6e6e6 text, whatever its executed flag.
        if (card.isNetWorkIssue()) {
            holder.mCardLayout.setEnabled(false);
            holder.mCardLayout.setSelected(false);

            holder.mCardName.setTextColor(Color.parseColor("#e6e6e6"));
            holder.mCardState.setTextColor(Color.parseColor("#e6e6e6"));
        } else {
            holder.mCardLayout.setEnabled(true);
            // Executed cards are shown selected with #FFFFFF text; the others are unselected with
            // #727171 text.
            if (card.isExecuted()) {
                holder.mCardLayout.setSelected(true);
                holder.mCardState.setText(card.getState());
                holder.mCardState.setTextColor(Color.parseColor("#FFFFFF"));

                holder.mCardName.setTextColor(Color.parseColor("#FFFFFF"));

            } else {
                holder.mCardLayout.setSelected(false);
                holder.mCardState.setText(card.getState());

                holder.mCardState.setTextColor(Color.parseColor("#727171"));
                holder.mCardName.setTextColor(Color.parseColor("#727171"));

            }
        }

        holder.mCardIcon.setImageResource(card.getMainIcon());

        if (card.isScheduled()) {
            holder.mCardSkdIcon.setVisibility(View.VISIBLE);
            // The selected schedule icon follows the executed flag even when the card has a
            // network issue.
            int skdIconResource = (card.isExecuted()) ? R.drawable.ic_sign_schedule_selected : R.drawable.ic_sign_schedule;
            holder.mCardSkdIcon.setImageResource(skdIconResource);
        } else {
            holder.mCardSkdIcon.setVisibility(View.GONE);
        }

        // The Card object itself is the tag, so onClick hands the listener the card as bound, not
        // a position.
        holder.itemView.setTag(mCardList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCardList.size();
    }

    @Override
    public void onClick(View view) {
        if (mOnCardItemClickListener != null) {
            mOnCardItemClickListener.onCardClick(view, (Card) view.getTag());
        }
    }

    public void setOnCardItemClickListener(OnCardItemClickListener onCardItemClickListener) {
        this.mOnCardItemClickListener = onCardItemClickListener;
    }
}
