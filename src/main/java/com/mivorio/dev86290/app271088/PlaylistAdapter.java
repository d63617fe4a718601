/*
 * Binds a Playlist to a list view, one row per item, using a single row layout. Each newly
 * inflated row gets a ViewHolder tag so recycled rows skip the view lookups. getView fills in the
 * title, a duration-prefixed description, a play marker for the current track, a relative publish
 * date, and a status taken from the CacheStore. The setters swap the playlist or store and call
 * notifyDataSetChanged so visible rows rebind.
 */
package com.mivorio.dev86290.app271088;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter {
    /**
     * When true, each description is passed through Html.fromHtml and shown as plain text; when
     * false, it is shown as stored.
     */
    private boolean htmlEnabled;
    private LayoutInflater inflater;
    private Playlist playlist;
    /**
     * Supplies each row's cache state and saved position, both looked up by the item's key; a null
     * value blanks the status.
     */
    private CacheStore statusSource;
    private final int rowLayout;

    public PlaylistAdapter(Context context, Playlist list, CacheStore source) {
        inflater = LayoutInflater.from(context);
        playlist = list;
        statusSource = source;
        rowLayout = R.layout.podcast_list_row_podcast5491;
    }

    public final void setPlaylist(Playlist list) {
        playlist = list;
        notifyDataSetChanged();
    }

    public final void setStatusSource(CacheStore store) {
        statusSource = store;
        notifyDataSetChanged();
    }

    /**
     * A null playlist yields an empty list rather than an error.
     */
    public final int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    public final Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final int getItemViewType(int position) {
        return 0;
    }

    /**
     * With one view type, any convertView passed back was inflated from rowLayout and carries a
     * ViewHolder tag.
     */
    public final int getViewTypeCount() {
        return 1;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            view = inflater.inflate(rowLayout, parent, false);
            // If inflation returns null, holder stays null and the binding below is skipped.
            if (view == null) {
                holder = null;
            } else {
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.playMarker = (ImageView) view.findViewById(R.id.play_marker);
                holder.status = (TextView) view.findViewById(R.id.status);
                holder.date = (TextView) view.findViewById(R.id.date);
                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Without a playlist or holder, the row is returned unfilled.
        if (playlist != null && holder != null) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }
                if (holder.description != null) {
                    // Duration and description are joined with a separator only when both are
                    // present: a duration text D and description X give "D - X", while a zero
                    // duration leaves just X.
                    String duration = "";
                    if (item.getDuration() > 0) {
                        duration = Formats.formatDuration(item.getDuration());
                    }
                    String itemDesc = "";
                    if (item.getDescription() != null) {
                        if (htmlEnabled) {
                            itemDesc = Html.fromHtml(item.getDescription()).toString();
                        } else {
                            itemDesc = item.getDescription();
                        }
                    }
                    StringBuilder desc = new StringBuilder(duration.length() + itemDesc.length() + 3);
                    desc.append(duration);
                    if (itemDesc.length() > 0) {
                        if (duration.length() > 0) {
                            desc.append(" - ");
                        }
                        desc.append(itemDesc);
                    }
                    holder.description.setText(desc);
                }
                if (holder.playMarker != null) {
                    // The current row's icon follows the playlist state: Stopped, Paused, or any
                    // other state shown as playing. Other rows use INVISIBLE so the marker keeps
                    // its space.
                    if (playlist.isCurrent(position)) {
                        if (playlist.getState() == PlaybackState.Stopped) {
                            holder.playMarker.setImageResource(R.drawable.indicator_current_track);
                        } else if (playlist.getState() == PlaybackState.Paused) {
                            holder.playMarker.setImageResource(R.drawable.indicator_paused);
                        } else {
                            holder.playMarker.setImageResource(R.drawable.indicator_playing);
                        }
                        holder.playMarker.setVisibility(View.VISIBLE);
                    } else {
                        holder.playMarker.setVisibility(View.INVISIBLE);
                    }
                }
                // The raw pubDate is set first and stays when DateParser cannot parse it.
                if (holder.date != null) {
                    holder.date.setText(item.getPubDate());
                }
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    Date pubDate = DateParser.parse(item.getPubDate());
                    Date now = new Date();
                    if (pubDate != null) {
                        // A parsed date is replaced by an abbreviated span relative to now, with
                        // minute resolution.
                        holder.date.setText(DateUtils.getRelativeTimeSpanString(pubDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    } else {
                        holder.date.setText(item.getPubDate());
                    }
                }
                if (holder.status != null && statusSource != null) {
                    CacheState state = statusSource.getItem(item.getKey());
                    // A PAUSED item with a positive saved position shows that position, plus a
                    // percentage when the duration is known; without a position, it shows the
                    // state's label.
                    if (state == CacheState.PAUSED) {
                        Context context = holder.status.getContext();
                        int resume = statusSource.getInt(item.getKey());
                        if (resume > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                // The saved position is in milliseconds and is divided by 1000 to
                                // match the duration's unit, so a resume value of 90000 passes 90
                                // and the item's duration to formatPercent.
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, Formats.formatDurationMillis(resume), Formats.formatPercent(resume / 1000, duration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at, Formats.formatDurationMillis(resume)));
                            }
                        } else {
                            holder.status.setText(state.getLabel(context));
                        }
                    } else if (state == CacheState.STOPPED) {
                        Context context = holder.status.getContext();
                        int resume = statusSource.getInt(item.getKey());
                        if (resume > 0) {
                            int duration = item.getDuration();
                            if (duration > 0) {
                                holder.status.setText(context.getString(R.string.paused_at_with_percent, Formats.formatDurationMillis(resume), Formats.formatPercent(resume / 1000, duration)));
                            } else {
                                holder.status.setText(context.getString(R.string.paused_at, Formats.formatDurationMillis(resume)));
                            }
                        } else {
                            holder.status.setText("");
                        }
                    } else if (state == CacheState.READY || state == CacheState.ERROR || state == CacheState.CANCELLED) {
                        holder.status.setText("");
                    } else {
                        holder.status.setText(state.getLabel(holder.status.getContext()));
                    }
                } else if (holder.status != null) {
                    holder.status.setText("");
                }
            } else {
                if (holder.title != null) {
                    holder.title.setText("Error: item " + position + " is null");
                }
                if (holder.description != null) {
                    holder.description.setText("");
                }
            }
        }
        return view;
    }
}
