/*
 * Feeds the array of song fields into list rows, each showing the capitalised field name and a
 * popup button. The button carries its row's Field as its tag and the listener passed in, so a tap
 * tells the listener which song it belongs to; inflated rows are reused through a ViewHolder kept
 * in the row's tag.
 */
package tones.latchiyam.com.saibaba;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;

import tones.latchiyam.player.PlaybackController;

public class SongAdapter extends BaseAdapter {
    Context context;
    Field[] songs;
    View.OnClickListener clickListener;

    @Override
    public Object getItem(int position) {
        // Returns the Field itself, which MainActivity's item-click handler casts back.
        return getSong(position);
    }

    public SongAdapter(Context context, Field[] songs, View.OnClickListener clickListener) {
        this.context = context;
        this.songs = songs;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return songs.length;
    }

    public Field getSong(int position) {
        return songs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_row,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text1);
            holder.popupButton = (ImageView) convertView
                    .findViewById(R.id.button_popup);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(PlaybackController.capitalize(PlaybackController.getFieldName(getSong(position))));
        // Tag and listener are set on every bind because a recycled row still carries the previous
        // song; a field named sai_ram shows as Sai_ram.
        holder.popupButton.setTag(getSong(position));
        holder.popupButton.setOnClickListener(clickListener);
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView popupButton;
    }
}
