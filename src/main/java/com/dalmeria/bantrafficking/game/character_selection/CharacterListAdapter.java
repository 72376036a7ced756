/*
 * Binds records with the columns GameModel defines, held in a RecordSet, to a RecyclerView grid of
 * character cards. Each card shows the record's name and age, loads profile_image through
 * GlideUtils, and on click asks the IndexActivity to run the ShowScenario action of
 * GameScenarioActivity with the record's link and scenario_id. ViewHolder looks up the image and
 * two text views once per inflated card, so binding only sets values.
 */
package com.dalmeria.bantrafficking.game.character_selection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.fonts.RalewayExtraBold;
import com.dalmeria.bantrafficking.game.GameScenarioActivity;
import com.dalmeria.bantrafficking.index.IndexActivity;
import com.dalmeria.bantrafficking.utils.GlideUtils;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

public class CharacterListAdapter extends RecyclerView.Adapter<CharacterListAdapter.ViewHolder>
{
    /**
     * Typed as IndexActivity rather than a plain Context because clicks call its triggerAction; it
     * also serves as the inflater and Glide context.
     */
    private IndexActivity mContext;
    private RecordSet mCharacters;

    public CharacterListAdapter(IndexActivity context, RecordSet characters)
    {
        mContext = context;
        mCharacters = characters;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Passing parent with attachToRoot false gives the item its layout params from the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.game__grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        // character is final so the click listener below can capture it; each bind sets a fresh
        // listener, replacing one left on a recycled view.
        final Record character = mCharacters.get(position);
        holder.age.setText(character.get("age"));
        holder.name.setText(character.get("name"));
        GlideUtils.glide(mContext, character.get("profile_image"), holder.image);

        holder.itemView.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mContext.triggerAction(
                                GameScenarioActivity.class,
                                "ShowScenario",
                                character.get("link"),
                                character.getInt("scenario_id").intValue());
                    }
                }
        );
    }

    @Override
    public int getItemCount()
    {
        // A null RecordSet yields zero items instead of an exception; for example null gives 0 and
        // a set of 5 records gives 5 cards.
        return mCharacters != null ? mCharacters.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView image;
        /**
         * name and age must be RalewayExtraBold views in game__grid_item, since the findViewById
         * results are cast to that type and any other view class throws ClassCastException in this
         * constructor.
         */
        private RalewayExtraBold name, age;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.character_image);
            name = itemView.findViewById(R.id.name);
            age = itemView.findViewById(R.id.age);
        }
    }
}
