/*
 * Turns a list of ChatMessage objects into ListView rows, one layout per kind of message: text,
 * photo, video, location, ad and sticker. getView picks a bind method by the message type. Each
 * bind method inflates its layout or reuses a recycled row through a holder kept in the view tag.
 * It then fills in bubble side, day header, time, sender name, delivery icon, reply preview and
 * tap handlers. The adapter owns its own copy of the list, the last search query and its matching
 * positions, the two listeners and the header name. Update, add, remove and search methods change
 * that list or its items, and most then call notifyDataSetChanged so visible rows rebind. Location
 * rows, and location replies, fetch a static map image on a background task, save it to the
 * external media directory and store the path through AppDatabase.
 */
package com.jallavia.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallavia.R;
import com.jallavia.ads.AdDetailActivity;
import com.jallavia.chat.jid.DateUtils;
import com.jallavia.chat.jid.LogUtils;
import com.jallavia.chat.jid.MediaFileUtils;
import com.jallavia.chat.jid.TextStyler;
import com.jallavia.chat.xmpp.XmppManager;
import com.jallavia.chat.dbutils.AppDatabase;
import com.jallavia.chat.model.ChatMessage;
import com.jallavia.feed.VideoViewActivity;
import com.jallavia.utils.AppUtils;
import com.jallavia.utils.ImageLoader;
import com.jallavia.utils.MessageMode;
import com.jallavia.utils.RunTimePermission;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * ListView adapter whose rows are recycled per view type, so every bind method must reset each
 * view it may have changed for an earlier message; otherwise a reused row keeps stale visibility,
 * images or listeners.
 */
public class ChatMessageAdapter extends BaseAdapter {

    /**
     * The adapter's own list, copied in the constructor and changed only through this class's
     * methods. Row positions, search result indices and reply lookups all index into it, so
     * removing or adding items shifts them.
     */
    private List<ChatMessage> messages;
    private LayoutInflater inflater;
    private boolean showSenderName;
    private Context context;
    /**
     * Used only by the video download button, which asks for storage write permission before
     * handing the download to VideoDownloader.
     */
    private RunTimePermission permissionRequester;
    private SparseIntArray agoTextByMessageId = new SparseIntArray();
    /**
     * Stored upper-cased by search; the empty value means no search is active, and the text and
     * location binds skip highlighting then.
     */
    private String searchQuery = "";
    /**
     * Positions in messages of TEXT or LOCATION items whose text contained the query at the last
     * search call. The list is refilled only by search and emptied only by clearSearch or search,
     * so later list changes do not update it.
     */
    private List<Integer> searchResults = new ArrayList<>();
    /**
     * Name shown over a reply preview for a quoted message from someone else when showSenderName
     * is false, as in a one-to-one chat; it can be changed later through setHeaderName.
     */
    private String headerName;
    /**
     * Callback for taps on a reply preview; it receives the list position of the quoted message as
     * found by indexOfStanzaId.
     */
    public interface OnMediaClickListener {
        void onMediaClick(int question);
    }

    /**
     * The reply-tap handlers call this without a null check once indexOfStanzaId finds a position,
     * so it has to be set before such a tap can happen.
     */
    private OnMediaClickListener mediaClickListener;

    /**
     * A null list gives an empty adapter. A non-null list is copied, so later changes to the
     * caller's list do not reach the adapter; use setMessages or addMessage to change rows.
     */
    public ChatMessageAdapter(Context context, List<ChatMessage> messages, RunTimePermission permissionRequester, boolean showSenderName, String headerName) {
        this.messages = messages == null ? new ArrayList<>() : new ArrayList<>(messages);
        this.context = context;
        this.showSenderName = showSenderName;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.permissionRequester = permissionRequester;
        this.headerName = headerName;
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type and requires every value from getItemViewType
        // to lie between zero and this count minus one, so the ChatMessage type constants have to
        // fit under 9.
        return 9;
    }

    @Override
    public int getCount() {
        // The list is never null after construction, so this is simply its size; getMessageAt uses
        // it for its bounds check.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so the list cannot rely on stable ids to track rows
        // across data changes.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The message type doubles as the view type, so rows of one message kind are only recycled
        // into rows of the same kind. An out-of-range position gives null from getMessageAt and
        // falls back to TEXT.
        ChatMessage message = getMessageAt(position);
        return message == null ? ChatMessage.TEXT : message.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // AD messages reuse the photo layout through bindImage. For any type not listed here, the
        // incoming convertView is returned unchanged.
        switch (getItemViewType(position)) {
            case ChatMessage.IMAGE:
                convertView = bindPhoto(convertView, parent, position);
                break;
            case ChatMessage.VIDEO:
                convertView = bindVideo(convertView, parent, position);
                break;
            case ChatMessage.LOCATION:
                convertView = bindLocation(convertView, parent, position);
                break;
            case ChatMessage.AD:
                convertView = bindImage(convertView, parent, position);
                break;
            case ChatMessage.STICKERS:
                convertView = bindSticker(convertView, parent, position);
                break;
            case ChatMessage.TEXT:
                convertView = bindText(convertView, parent, position);
                break;
        }
        return convertView;
    }

    /**
     * Places a bubble on one side of the row. When toLeft is true it gets the right-bubble
     * drawable, END gravity, a 72dp start margin and a 10dp end margin on its parent; when false
     * it gets the mirror image. Callers pass !isIncoming(), so outgoing messages take the toLeft
     * branch and sit at the end. The bubble's own params must be LinearLayout params because that
     * cast is outside the try.
     */
    private void setBubbleAlignment(View messageBubble, boolean toLeft) {
        messageBubble.setBackground(ContextCompat.getDrawable(context, toLeft ?
                R.drawable.ic_bubble_right : R.drawable.ic_bubble_left));

        LinearLayout.LayoutParams messageBubbleLayoutParams = (LinearLayout.LayoutParams) messageBubble.getLayoutParams();
        messageBubbleLayoutParams.gravity = toLeft ? Gravity.END : Gravity.START;

        LinearLayout.LayoutParams linearLayoutParams = null;
        // The parent cast can fail if the bubble is not inside a LinearLayout. The exception is
        // swallowed, and then only the bubble's own gravity and background change, without the
        // side margins.
        try {
            LinearLayout linearLayout = (LinearLayout) messageBubble.getParent();
            linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            linearLayoutParams.gravity = toLeft ? Gravity.END : Gravity.START;
            if (toLeft) {
                // Margins are given in dp and converted to pixels for the current screen density,
                // so the 72dp gap on the opposite side keeps the same physical width on every
                // device.
                linearLayoutParams.setMarginStart(com.rd.utils.DensityUtils.dpToPx(72));
                linearLayoutParams.setMarginEnd(com.rd.utils.DensityUtils.dpToPx(10));
            } else {
                linearLayoutParams.setMarginStart(com.rd.utils.DensityUtils.dpToPx(10));
                linearLayoutParams.setMarginEnd(com.rd.utils.DensityUtils.dpToPx(72));
            }
            linearLayout.setLayoutParams(linearLayoutParams);
        }
        catch (Exception e) {
        }
        // Setting the params again after changing their gravity asks the view to lay itself out
        // anew, so the new side takes effect on a recycled row.
        messageBubble.setLayoutParams(messageBubbleLayoutParams);
    }

    /**
     * Binding a row counts as the user seeing it. An unread incoming message is flagged and
     * written to the database once; later binds find the flag already set and skip the write.
     * Outgoing messages are never touched here.
     */
    private void markIncomingAsDisplayed(ChatMessage message){
        if (message.isIncoming() && !message.isDisplayed()) {
            message.setDisplayed(true);
            AppDatabase.getInstance().chatDao().updateMessage(message);
        }
    }

    /**
     * Binds a TEXT row. A new row builds its TextMessageHolder once and stores it in the view tag;
     * a recycled row reads it back, so findViewById runs only once per inflated view.
     */
    private View bindText(View convertView, ViewGroup parent, int position) {
        TextMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_text, parent, false);
            holder = new TextMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextMessageHolder) convertView.getTag();
        }

        // Reads the list directly, so position must be in range; ListView only asks for positions
        // below getCount.
        final ChatMessage message = messages.get(position);

        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        // Must run before the row is shown for each position, because the header's visibility
        // depends on the previous message in the list.
        bindDateHeader(holder.header, messageDate, position);
        String ago = formatTime(messageDate);
        // formatTime gives an empty string when formatting fails, so the time label is cleared and
        // not left holding a recycled row's value.
        holder.date.setText(TextUtils.isEmpty(ago) ? "" : ago);
        holder.messageText.setText(message.getMessageText());
        // The sender's user id is shown only for incoming messages when sender names are enabled.
        // Outgoing rows always hide the label, so a recycled incoming row does not leak its name.
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        // Zero means no icon, and setImageResource(0) clears any icon left by a recycled row. Only
        // outgoing messages get a state icon.
        int seenIcon = 0;

        if (!message.isIncoming()) {
            // The checks run from most to least advanced, and the first flag set wins. For
            // example, with delivered true and displayed false the row shows the double grey mark
            // even if seen is also true; with no flag set it shows the clock.
            if (message.isDisplayed())
                seenIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                seenIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                seenIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                seenIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(seenIcon);
        holder.statusMark.setVisibility(seenIcon == 0 ? View.GONE : View.VISIBLE);

        // Listeners are set again on every bind because the holder is reused. The lambda captures
        // this bind's position, and the message is fetched again when the long press happens.
        holder.textRoot.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });

        // The tag read here is the quoted message's stanza id, set below when the reply preview
        // binds. If the quoted message is not in the loaded list, indexOfStanzaId returns -1 and
        // the tap does nothing.
        holder.replyRoot.setOnClickListener(v -> {
            int position1 = indexOfStanzaId((String) v.getTag());
            if (position1 != -1) {
                mediaClickListener.onMediaClick(position1);
            }
        });

        // The quoted message is stored as a JSON string of a whole ChatMessage and parsed again by
        // Gson on every bind. A parse or bind error is only logged, and the row is still returned.
        if ((message.getRepliedStanza() != null) && (!message.getRepliedStanza().isEmpty())) {
            holder.replyRoot.setVisibility(View.VISIBLE);
            try {
                Gson gson = new Gson();
                ChatMessage repliedMessageObject = gson.fromJson(message.getRepliedStanza(), ChatMessage.class);
                // Text rows pass their location frame's progress bar and chat image, so a quoted
                // location's map thumbnail loads into those views.
                bindReplyPreview(message, repliedMessageObject, holder.replyImage, holder.locationFrame, holder.replyText, holder.replyUserName, holder.progressBar,holder.chatImage);
                holder.replyRoot.setTag(repliedMessageObject.getStanzaId());
            } catch (Exception e) {
                LogUtils.logError("getRepliedStanza", e.getLocalizedMessage());
            }
        } else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        // An edited message shows one edit marker on its own side: the incoming marker for
        // incoming messages, the outgoing marker for outgoing ones. Both are hidden otherwise,
        // which also resets recycled rows.
        if(message.getOtherTypes() == MessageMode.EDIT_MESSAGE.getValue()){
            if(message.isIncoming()){
                holder.editedOutgoing.setVisibility(View.GONE);
                holder.editedIncoming.setVisibility(View.VISIBLE);
            }else {
                holder.editedOutgoing.setVisibility(View.VISIBLE);
                holder.editedIncoming.setVisibility(View.GONE);
            }
        }else {
            holder.editedOutgoing.setVisibility(View.GONE);
            holder.editedIncoming.setVisibility(View.GONE);
        }

        // Highlighting runs only for rows recorded by the last search, using the stored
        // upper-cased query. Rows outside the results keep the plain text set above, because
        // setText already replaced any earlier highlight.
        if (!searchQuery.isEmpty() && searchResults.contains(position)) {
            AppUtils.INSTANCE.highlightText(holder.messageText, searchQuery, message.getMessageText());
        }
        TextStyler.applyStyle(holder.messageText, 7);
        return convertView;
    }

    /**
     * Binds a VIDEO row: a thumbnail with play, download and progress views that depend on
     * direction and on transfer state.
     */
    private View bindVideo(View convertView, ViewGroup parent, int position) {
        VideoMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_video, parent, false);
            holder = new VideoMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoMessageHolder) convertView.getTag();
        }

        final ChatMessage message = messages.get(position);

        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        bindDateHeader(holder.header, messageDate, position);
        String dateText = formatTime(messageDate);
        holder.date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        String caption = message.getMessageText();
        // Logs every caption at error level on each bind of this row type.
        LogUtils.logError("Caption", "caption: "+caption);
        holder.caption.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        holder.caption.setText(caption);
        int stateIcon = 0;
        if (!message.isIncoming()) {
            if (message.isDisplayed())
                stateIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                stateIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                stateIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                stateIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(stateIcon);
        holder.statusMark.setVisibility(stateIcon == 0 ? View.GONE : View.VISIBLE);
        ProgressBar progressBar = holder.progressBar;
        // Both buttons start hidden on every bind so a recycled row cannot show the wrong one.
        // Each branch below then turns on at most the ones it needs.
        holder.playButton.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.GONE);
        // Incoming video: a non-empty local path means the file is already downloaded, so only
        // play is shown. Otherwise a progress above zero shows the percentage, for example 42
        // shows "42%" and a donut at 42. Zero shows the download button.
        if (message.isIncoming()) {
            String imgUrl = message.getThumbnail();
            holder.progressDonut.setVisibility(View.INVISIBLE);
            holder.progressText.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(message.getLocalPath())) {
                holder.playButton.setVisibility(View.VISIBLE);
            } else {
                if (message.getProgress() > 0) {
                    holder.progressText.setText(message.getProgress() + "%");
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressDonut.setProgress(message.getProgress());
                    holder.progressDonut.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                }
                // Tapping download first asks for storage write permission. VideoDownloader gets
                // the adapter, the holder, the tapped view and the message, and is handed over as
                // the callback for when permission is granted.
                holder.downloadButton.setOnClickListener(v -> {
                    String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    permissionRequester.requestPermissions(permissionList, new VideoDownloader(this, holder,v, message));
                });
            }
            // Incoming rows always show the remote thumbnail, whatever the download state.
            ImageLoader.with(context).load(imgUrl).into(holder.image);
        } else {
            // Outgoing video: the donut and percentage follow the upload. Reaching 100 flips the
            // in-memory uploaded flag here, so later binds skip the progress views; nothing is
            // written to the database at this point.
            if (message.isUploaded()) {
                holder.progressDonut.setVisibility(View.INVISIBLE);
                holder.progressText.setVisibility(View.INVISIBLE);
            } else {
                holder.progressText.setText(message.getProgress()+"%");
                holder.progressDonut.setProgress(message.getProgress());
                if (message.getProgress() == 100) {
                    message.setUploaded(true);
                    holder.progressText.setVisibility(View.INVISIBLE);
                    holder.progressDonut.setVisibility(View.INVISIBLE);
                } else {
                    // A progress of zero means the upload has not reported yet, so the indicators
                    // stay hidden and not at 0%.
                    if(message.getProgress() > 0){
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressDonut.setVisibility(View.VISIBLE);
                    }else{
                        holder.progressText.setVisibility(View.INVISIBLE);
                        holder.progressDonut.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // A local thumbnail path wins over the remote thumbnail. Outgoing rows always show the
            // play button, even while uploading.
            String localImgPath = message.getLocalThumbnail();
            holder.playButton.setVisibility(View.VISIBLE);
            String imageUrl = localImgPath == null ? message.getThumbnail() : localImgPath;
            try {
                // The spinning bar appears only when the upload donut is hidden, so the two
                // indicators never overlap. Both Glide listener methods hide it again.
                if (holder.progressDonut.getVisibility() != View.VISIBLE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                // Returning false from both listener methods lets Glide go on and set the loaded
                // drawable, or its error handling, on the image view as usual.
                ImageLoader.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }

        holder.replyRoot.setOnClickListener(v -> {
            int position1 = indexOfStanzaId((String) v.getTag());
            if (position1 != -1) {
                mediaClickListener.onMediaClick(position1);
            }
        });

        if ((message.getRepliedStanza() != null) && (!message.getRepliedStanza().isEmpty())) {
            holder.replyRoot.setVisibility(View.VISIBLE);
            try {
                Gson gson = new Gson();
                ChatMessage repliedMessageObject = gson.fromJson(message.getRepliedStanza(), ChatMessage.class);
                bindReplyPreview(message, repliedMessageObject, holder.replyImage, holder.locationFrame, holder.replyText, holder.replyUserName, holder.replyProgressBar,holder.replyImageThumb);
                holder.replyRoot.setTag(repliedMessageObject.getStanzaId());
            } catch (Exception e) {
                LogUtils.logError("getRepliedStanza", e.getLocalizedMessage());
            }
        } else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        // Opens the player with the local file when one exists, or else the remote path. When both
        // are null the tap does nothing.
        holder.image.setOnClickListener((v) -> {
            if(message.getLocalPath() != null){
                Intent i = new Intent(v.getContext(), VideoViewActivity.class);
                i.putExtra("VIDEO_URL", message.getLocalPath());
                v.getContext().startActivity(i);
            } else if(message.getRemotePath() != null) {
                Intent i = new Intent(v.getContext(), VideoViewActivity.class);
                i.putExtra("VIDEO_URL", message.getRemotePath());
                v.getContext().startActivity(i);
            }
        });

        holder.image.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });
        return convertView;
    }

    /**
     * Binds an IMAGE row. The source chosen for display is also the one handed to the full-screen
     * viewer on tap.
     */
    private View bindPhoto(View convertView, ViewGroup parent, int position) {
        ImageMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_image, parent, false);
            holder = new ImageMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageMessageHolder) convertView.getTag();
        }

        final ChatMessage message = messages.get(position);

        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        bindDateHeader(holder.header, messageDate, position);
        String dateText = formatTime(messageDate);
        holder.date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        String caption = message.getMessageText();
        LogUtils.logError("Caption", "caption: "+caption);
        holder.caption.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        holder.caption.setText(caption);
        int stateIcon = 0;
        if (!message.isIncoming()) {
            if (message.isDisplayed())
                stateIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                stateIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                stateIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                stateIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(stateIcon);
        holder.statusMark.setVisibility(stateIcon == 0 ? View.GONE : View.VISIBLE);
        ProgressBar progressBar = holder.progressBar;
        String imageUrl;
        if (message.isIncoming()) {
            String imgUrl = message.getThumbnail();
            holder.progressDonut.setVisibility(View.INVISIBLE);
            imageUrl = TextUtils.isEmpty(imgUrl) ? message.getRemotePath() : !imgUrl.startsWith("http") ? "file://" + imgUrl : imgUrl;
            try {
                progressBar.setVisibility(View.VISIBLE);
                // Copied into a variable that is never reassigned, because the anonymous listener
                // may only capture effectively final locals and imageUrl is assigned on two
                // branches.
                String finalImageUrl = imageUrl;
                ImageLoader.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logError("SendImageDialog", "onLoadFailed: "+finalImageUrl);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            // Outgoing upload state: the donut shows progress until it reaches 100. At 100 the
            // message is marked uploaded in memory, and the donut hides on this and every later
            // bind.
            if (message.isUploaded()) {
                holder.progressDonut.setVisibility(View.INVISIBLE);
            } else {
                holder.progressDonut.setProgress(message.getProgress());
                if (message.getProgress() == 100) {
                    message.setUploaded(true);
                    holder.progressDonut.setVisibility(View.INVISIBLE);
                } else {
                    holder.progressDonut.setVisibility(View.VISIBLE);
                }
            }
            String imgPath = message.getThumbnail();
            imageUrl = TextUtils.isEmpty(imgPath) ? message.getLocalPath() : imgPath;
            imageUrl = imageUrl != null ? imageUrl : message.getRemotePath();
            try {
                progressBar.setVisibility(View.VISIBLE);
                String finalImageUrl = imageUrl;
                ImageLoader.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logError("SendImageDialog", "onLoadFailed: "+finalImageUrl);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        }

        holder.replyRoot.setOnClickListener(v -> {
            int position1 = indexOfStanzaId((String) v.getTag());
            if (position1 != -1) {
                mediaClickListener.onMediaClick(position1);
            }
        });

        if ((message.getRepliedStanza() != null) && (!message.getRepliedStanza().isEmpty())) {
            holder.replyRoot.setVisibility(View.VISIBLE);
            try {
                Gson gson = new Gson();
                ChatMessage repliedMessageObject = gson.fromJson(message.getRepliedStanza(), ChatMessage.class);
                bindReplyPreview(message, repliedMessageObject, holder.replyImage, holder.locationFrame, holder.replyText, holder.replyUserName, holder.replyProgressBar,holder.replyImageThumb);
                holder.replyRoot.setTag(repliedMessageObject.getStanzaId());
            } catch (Exception e) {
                LogUtils.logError("getRepliedStanza", e.getLocalizedMessage());
            }
        } else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        // Captured for the tap handler, which passes the same string the row loaded to
        // SinglePhotoActivity under the "url" extra.
        String finalImageUrl1 = imageUrl;
        holder.image.setOnClickListener((v) -> {
            Intent i = new Intent(context, SinglePhotoActivity.class);
            i.putExtra("url", finalImageUrl1);
            context.startActivity(i);
        });

        holder.image.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });
        return convertView;
    }

    /**
     * Binds a LOCATION row with the shared image holder and the location layout. The map picture
     * is a static map image cached on disk and loaded from there.
     */
    private View bindLocation(View convertView, ViewGroup parent, int position) {
        ImageMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_location, parent, false);
            holder = new ImageMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageMessageHolder) convertView.getTag();
        }

        final ChatMessage message = messages.get(position);

        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        bindDateHeader(holder.header, messageDate, position);
        String dateText = formatTime(messageDate);
        holder.date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        // trim is called directly on the message text, so location messages must carry non-null
        // text. The trimmed caption is also what search highlighting uses below.
        String caption = message.getMessageText().trim();
        LogUtils.logError("Caption", "caption: "+caption);
        holder.caption.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        holder.caption.setText(caption);
        int stateIcon = 0;
        if (!message.isIncoming()) {
            if (message.isDisplayed())
                stateIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                stateIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                stateIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                stateIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(stateIcon);
        holder.statusMark.setVisibility(stateIcon == 0 ? View.GONE : View.VISIBLE);
        // The previous picture is cleared and the bubble is tagged with this message. When a
        // background download finishes, it compares this tag so it only draws into the row if the
        // row still shows the same message.
        holder.progressDonut.setVisibility(View.GONE);
        holder.image.setImageDrawable(null);
        holder.bubble.setTag(message);
        // With no cached map file, every bind starts a new background download, so a row scrolled
        // on and off screen before a download ends can start several. Each success writes its own
        // file and the last one to finish leaves its path on the message.
        if (TextUtils.isEmpty(message.getLocalPath())) {
            new AsyncTask<Void, Void, String>() {
                private File outputFile;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        double latitude = message.getLatitude();
                        double longitude = message.getLongitude();
                        // Requests a 720x432 static map at zoom level 16 with a single marker at
                        // the message's coordinates; the coordinates are put into the query string
                        // in Java's default double formatting.
                        URL url = new URL("https://maps.googleapis.com/maps/api/staticmap?markers="+latitude+","+longitude+"&zoom=16&size=720x432&key=YOUR_GOOGLE_MAPS_API_KEY");
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        // Only an HTTP 200 reply creates a file; any other status skips to the
                        // final return of null.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // The file name uses the current time in milliseconds, so two
                            // downloads started in the same millisecond would write to the same
                            // file.
                            long SEED = System.currentTimeMillis();
                            outputFile = new File(MediaFileUtils.getExternalDir(), "android_" + SEED + ".jpg");
                            inputStream = connection.getInputStream();
                            outputStream = new FileOutputStream(outputFile);
                            byte[] buffer = new byte[4096];
                            int bytesRead = -1;
                            // Copies in 4096-byte chunks and checks for cancellation before each
                            // write, so a cancelled task stops within one chunk and returns null.
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                if (isCancelled()) {
                                    inputStream.close();
                                    return null;
                                }
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            return outputFile.getAbsolutePath();
                        }
                    } catch (Exception e) {
                    } finally {
                        // The streams and the connection are closed on every path, success
                        // included, because the return value is computed before the finally block
                        // runs.
                        try {
                            if (outputStream != null)
                                outputStream.close();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String path) {
                    super.onPostExecute(path);
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                        if (path != null) {
                            message.setLocalPath(path);
                            AppDatabase.getInstance().chatDao().updateMessage(message);
                            // Identity check against the bubble tag set at bind time. If the row
                            // has since been recycled for another message, the file is kept and
                            // stored but not drawn here.
                            if (holder.bubble.getTag() == message) {
                                ImageLoader.with(context).load("file://" + message.getLocalPath()).into(holder.image);
                            }
                        } else {
                            if (outputFile != null){
                                outputFile.delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.execute();
        } else {
            // A cached map is loaded straight from the saved file path.
            ImageLoader.with(context).load("file://" + message.getLocalPath()).into(holder.image);
        }
        // Taps on the image are sent to the bubble so both open the map the same way.
        holder.image.setOnClickListener( v -> {
            holder.bubble.performClick();
        });
        holder.bubble.setOnClickListener( v -> {
            // Builds a maps query with a "loc:" point at the message's coordinates and the caption
            // in brackets as the label. setPackage limits the view intent to the Google Maps app.
            Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:" + message.getLatitude() + "," + message.getLongitude() + " (" + message.getMessageText() + ")");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            v.getContext().startActivity(mapIntent);
        });
        holder.replyRoot.setOnClickListener(v -> {
            int position1 = indexOfStanzaId((String) v.getTag());
            if (position1 != -1) {
                mediaClickListener.onMediaClick(position1);
            }
        });
        if ((message.getRepliedStanza() != null) && (!message.getRepliedStanza().isEmpty())) {
            holder.replyRoot.setVisibility(View.VISIBLE);
            try {
                Gson gson = new Gson();
                ChatMessage repliedMessageObject = gson.fromJson(message.getRepliedStanza(), ChatMessage.class);
                bindReplyPreview(message, repliedMessageObject, holder.replyImage, holder.locationFrame, holder.replyText, holder.replyUserName, holder.replyProgressBar,holder.replyImageThumb);
                holder.replyRoot.setTag(repliedMessageObject.getStanzaId());
            } catch (Exception e) {
                LogUtils.logError("getRepliedStanza", e.getLocalizedMessage());
            }
        } else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        holder.image.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });

        if (!searchQuery.isEmpty() && searchResults.contains(position)) {
            AppUtils.INSTANCE.highlightText(holder.caption, searchQuery, caption);
        }
        return convertView;
    }

    /**
     * Binds an AD row with the photo layout. Tapping opens the advert's detail screen, and this
     * row kind shows no reply preview.
     */
    private View bindImage(View convertView, ViewGroup parent, int position) {
        ImageMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_image, parent, false);
            holder = new ImageMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageMessageHolder) convertView.getTag();
        }

        final ChatMessage message = messages.get(position);

        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        bindDateHeader(holder.header, messageDate, position);
        String dateText = formatTime(messageDate);
        holder.date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        String caption = message.getMessageText();
        LogUtils.logError("Caption", "caption: "+caption);
        holder.caption.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
        holder.caption.setText(caption);
        int stateIcon = 0;
        if (!message.isIncoming()) {
            if (message.isDisplayed())
                stateIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                stateIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                stateIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                stateIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(stateIcon);
        holder.statusMark.setVisibility(stateIcon == 0 ? View.GONE : View.VISIBLE);
        ProgressBar progressBar = holder.progressBar;
        String imageUrl;
        if (message.isIncoming()) {
            String imgUrl = message.getThumbnail();
            holder.progressDonut.setVisibility(View.INVISIBLE);
            imageUrl = TextUtils.isEmpty(imgUrl) ? message.getRemotePath() : !imgUrl.startsWith("http") ? "file://" + imgUrl : imgUrl;
            try {
                progressBar.setVisibility(View.VISIBLE);
                String finalImageUrl = imageUrl;
                ImageLoader.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        LogUtils.logError("SendImageDialog", "onLoadFailed: "+finalImageUrl);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }
        } else {
            if (message.isUploaded()) {
                holder.progressDonut.setVisibility(View.INVISIBLE);
            } else {
                holder.progressDonut.setProgress(message.getProgress());
                if (message.getProgress() == 100) {
                    message.setUploaded(true);
                    holder.progressDonut.setVisibility(View.INVISIBLE);
                } else {
                    holder.progressDonut.setVisibility(View.VISIBLE);
                }
            }
            // For outgoing ads, isEmpty is called directly on the thumbnail, so it must not be
            // null. An empty thumbnail loads no image and only hides the spinner.
            if (!message.getThumbnail().isEmpty()) {
                String imgPath = message.getThumbnail();
                imageUrl = TextUtils.isEmpty(imgPath) ? message.getLocalPath() : imgPath;
                imageUrl = imageUrl.startsWith("http") ? imageUrl : "file://" + imageUrl;
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    String finalImageUrl1 = imageUrl;
                    ImageLoader.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            LogUtils.logError("SendImageDialog", "onLoadFailed: "+finalImageUrl1);
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.image);
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        holder.image.setOnClickListener(v -> {
            Intent intent = new Intent(context, AdDetailActivity.class);
            // Passes the message's ad id to AdDetailActivity under the "ad_id" extra.
            intent.putExtra("ad_id", message.getAdId());
            context.startActivity(intent);
        });

        holder.image.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });
        return convertView;
    }

    /**
     * Binds a STICKERS row: the sticker id is mapped to a drawable resource, with no network or
     * file access.
     */
    private View bindSticker(View convertView, ViewGroup parent, int position) {
        StickerMessageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_message_sticker, parent, false);
            holder = new StickerMessageHolder(context, convertView);
            convertView.setTag(holder);
        } else {
            holder = (StickerMessageHolder) convertView.getTag();
        }
        final ChatMessage message = messages.get(position);
        markIncomingAsDisplayed(message);
        setBubbleAlignment(holder.bubble, !message.isIncoming());
        long messageDate = message.getMessageDate();
        bindDateHeader(holder.header, messageDate, position);
        String dateText = formatTime(messageDate);
        holder.date.setText(TextUtils.isEmpty(dateText) ? "" : dateText);
        String userName = message.isIncoming() && showSenderName ? message.getUserId() : "";
        holder.userName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        holder.userName.setVisibility(TextUtils.isEmpty(userName) ? View.GONE : View.VISIBLE);
        int stateIcon = 0;
        if (!message.isIncoming()) {
            if (message.isDisplayed())
                stateIcon = R.drawable.ic_checkmark_seen_18dp;
            else if (message.isDelivered())
                stateIcon = R.drawable.ic_seen_double_grey_18dp;
            else if (message.isSeen())
                stateIcon = R.drawable.ic_seen_single_grey_18dp;
            else
                stateIcon = R.drawable.ic_seen_clock_grey_18dp;
        }
        holder.statusMark.setImageResource(stateIcon);
        holder.statusMark.setVisibility(stateIcon == 0 ? View.GONE : View.VISIBLE);
        // Cleared first so a recycled row never shows the previous sticker. A sticker id of zero
        // or below leaves the image empty.
        holder.image.setImageDrawable(null);
        if (message.getStickerImageId() > 0){
            holder.image.setImageResource(MediaFileUtils.getReactionDrawable(message.getStickerImageId()));
        }

        holder.replyRoot.setOnClickListener(v -> {
            int position1 = indexOfStanzaId((String) v.getTag());
            if (position1 != -1) {
                mediaClickListener.onMediaClick(position1);
            }
        });
        if ((message.getRepliedStanza() != null) && (!message.getRepliedStanza().isEmpty())) {
            holder.replyRoot.setVisibility(View.VISIBLE);
            try {
                Gson gson = new Gson();
                ChatMessage repliedMessageObject = gson.fromJson(message.getRepliedStanza(), ChatMessage.class);
                bindReplyPreview(message, repliedMessageObject, holder.replyImage, holder.locationFrame, holder.replyText, holder.replyUserName, holder.replyProgressBar,holder.replyImageThumb);
                holder.replyRoot.setTag(repliedMessageObject.getStanzaId());
            } catch (Exception e) {
                LogUtils.logError("getRepliedStanza", e.getLocalizedMessage());
            }
        } else {
            holder.replyRoot.setVisibility(View.GONE);
        }

        holder.image.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(getMessageAt(position), position);
                return true;
            }
            return false;
        });
        return convertView;
    }

    /**
     * The day header is hidden when the previous message in the list is on the same day, so it
     * appears only above the first message of each day; position 0 always shows it. For example, a
     * message at 00:10 after one at 23:50 the day before shows a header. The visible flag is true
     * on the same-day case, which hides the header.
     */
    private void bindDateHeader(TextView dateHeader, long timestamp, int position) {
        boolean visible = false;
        if (position > 0) {
            ChatMessage otherMessage = messages.get(position - 1);
            visible = DateUtils.isSameDay(timestamp, otherMessage.getMessageDate());
        }
        dateHeader.setText(formatDateHeader(dateHeader.getContext(), timestamp));
        int newVisibility = visible ? View.GONE : View.VISIBLE;
        // Visibility is changed only when it differs from the current value, which avoids a layout
        // request on rows whose header state did not change.
        if (dateHeader.getVisibility() != newVisibility)
            dateHeader.setVisibility(newVisibility);
    }
    /**
     * Formats the time of day as 24-hour "HH:mm", for example 14:05. Calendar.getInstance uses the
     * device's default time zone, and Locale.US keeps the digits Western. Any error leaves the
     * result as an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long timeStamp){
        String timeAgo = "";
        try{
            String DATE_FORMAT = "HH:mm";
            SimpleDateFormat m_ISO8601Local = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timeStamp);

            Date date = c.getTime();
            timeAgo = m_ISO8601Local.format(date);

        }catch (Exception e){
            e.printStackTrace();
        }
        return timeAgo;
    }

    /**
     * Today and yesterday get localized labels from resources. Older days get the full month name,
     * day and year in the device locale.
     */
    private String formatDateHeader(Context context, long timestamp) {
        if (DateUtils.isToday(timestamp))
            return context.getString(R.string.lbl_today);
        if (DateUtils.isYesterday(timestamp))
            return context.getString(R.string.lbl_yesterday);
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(DateUtils.toDate(timestamp));
    }

    /**
     * Searches from the newest message backwards and updates only the first match. Status 1 sets
     * delivered; status 2 sets displayed and also marks every earlier message displayed. Any other
     * status changes nothing but still refreshes the list. Changes stay in memory.
     */
    void updateStatusByStanzaId(String stanzaId, int status) {
        try {
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage message = messages.get(i);
                if(message.getStanzaId() != null && message.getStanzaId().equals(stanzaId)){
                    // 1 = delivered, 2 = displayed
                    if (status == 1) {
                        message.setDelivered(true);
                    } else if (status == 2) {
                        message.setDisplayed(true);
                        markPreviousAsDisplayed(message);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the newest message with the same stanza id. Image, video and ad messages are marked
     * uploaded first. Then exactly one flag is copied, chosen in the order delivered, displayed,
     * seen, so a status carrying both delivered and displayed only sets delivered.
     */
    void updateStatus(ChatMessage statusMessage) {
        try {
            for (int i = messages.size() - 1; i >= 0; i--) {
                ChatMessage message = messages.get(i);
                if(message.getStanzaId() != null && message.getStanzaId().equals(statusMessage.getStanzaId())){
                    // media messages
                    if(message.getType() == ChatMessage.IMAGE || message.getType() == ChatMessage.VIDEO || message.getType() == ChatMessage.AD)
                        message.setUploaded(true);
                    if (statusMessage.isDelivered()) {
                        message.setDelivered(true);
                    } else if (statusMessage.isDisplayed()) {
                        message.setDisplayed(true);
                    } else if (statusMessage.isSeen()) {
                        message.setSeen(true);
                    }
                    notifyDataSetChanged();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every message with this stanza id, not just the first. equals is called on each
     * message's id, so every message scanned must have a non-null stanza id. This method does not
     * refresh the list; removeMessageById does.
     */
    public void removeByStanzaId(String messageId){
        Iterator<ChatMessage> iterator = messages.iterator();
        while (iterator.hasNext()){
            ChatMessage message = iterator.next();
            if(message.getStanzaId().equals(messageId)){
                iterator.remove();
            }
        }
    }

    /**
     * Removes the first element equal to the given message under ChatMessage.equals, then
     * refreshes. If nothing matches the list is unchanged but still refreshed.
     */
    public void removeMessage(ChatMessage message){
        LogUtils.logError("REMOVE MESSAGE", message.toString());
        messages.remove(message);
        notifyDataSetChanged();
    }

    public void removeMessageById(String stanzaId){
        // toString is called on stanzaId for the log, so a null id throws here before any removal.
        LogUtils.logError("REMOVE MESSAGE", stanzaId.toString());
        removeByStanzaId(stanzaId);
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered, so rows already on screen keep their sender label until they bind
     * again.
     */
    public void setShowSenderName(boolean showSenderName){
        this.showSenderName = showSenderName;
    }

    /**
     * Loads a static map thumbnail for a quoted location message. With no cached path it downloads
     * the map just as bindLocation does. On success it writes the new path into the quoted JSON of
     * the containing message in the database, so the next parse of that reply finds the cached
     * file.
     */
    void loadReplyThumbnail(ChatMessage fullMedia, ChatMessage repliedMessageObject, ProgressBar replyProgressBar, ImageView imageView) {
        if (TextUtils.isEmpty(repliedMessageObject.getLocalPath())) {
            new AsyncTask<Void, Void, String>() {
                private File outputFile;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    replyProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... voids) {
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    HttpURLConnection connection = null;
                    try {
                        double latitude = repliedMessageObject.getLatitude();
                        double longitude = repliedMessageObject.getLongitude();
                        URL url = new URL("https://maps.googleapis.com/maps/api/staticmap?markers="+latitude+","+longitude+"&zoom=16&size=720x432&key=YOUR_GOOGLE_MAPS_API_KEY");
                        connection = (HttpURLConnection) url.openConnection();
                        connection.connect();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            long SEED = System.currentTimeMillis();
                            outputFile = new File(MediaFileUtils.getExternalDir(), "android_" + SEED + ".jpg");
                            inputStream = connection.getInputStream();
                            outputStream = new FileOutputStream(outputFile);
                            byte[] buffer = new byte[4096];
                            int bytesRead = -1;
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                if (isCancelled()) {
                                    inputStream.close();
                                    return null;
                                }
                                outputStream.write(buffer, 0, bytesRead);
                            }
                            return outputFile.getAbsolutePath();
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (outputStream != null)
                                outputStream.close();
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (IOException e) {
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String path) {
                    super.onPostExecute(path);
                    try {
                        replyProgressBar.setVisibility(View.GONE);
                        if (path != null) {
                            repliedMessageObject.setLocalPath(path);
                            // The containing message is read again from the database by its stanza
                            // id and saved with insertMessage. If the lookup returns null, the
                            // resulting exception is caught below and the image is not drawn.
                            ChatMessage chatMessage = AppDatabase.getInstance().chatDao().getMessageByStanzaId(fullMedia.getStanzaId());
                            Gson gson = new Gson();
                            chatMessage.setRepliedStanza(gson.toJson(repliedMessageObject));
                            AppDatabase.getInstance().chatDao().insertMessage(chatMessage);
                            // Unlike bindLocation, no recycle check is made here, so the thumbnail
                            // goes into whichever row now owns this image view.
                            ImageLoader.with(context).load("file://" + repliedMessageObject.getLocalPath()).into(imageView);
                        } else {
                            if (outputFile != null){
                                outputFile.delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }.execute();
        } else {
            File localPath = new File(repliedMessageObject.getLocalPath());
            File filePath = new File("file://" + repliedMessageObject.getLocalPath());
            if (localPath.exists() || filePath.exists()){
                replyProgressBar.setVisibility(View.GONE);
                ImageLoader.with(context).load("file://" + repliedMessageObject.getLocalPath()).into(imageView);
            }else {
                repliedMessageObject.setLocalPath("");
                loadReplyThumbnail( fullMedia,repliedMessageObject,  replyProgressBar, imageView);
            }
        }
    }

    // Listeners
    private OnItemLongClickListener longClickListener;

    /**
     * Used by every row kind for long presses. When it is null, long presses return false and are
     * not consumed.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnMediaClickListener(OnMediaClickListener onMediaClickListener) {
        this.mediaClickListener = onMediaClickListener;
    }
    /**
     * Receives the message and the position the row was bound at.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(ChatMessage messageItem, int position);
    }

    /**
     * Fills a reply preview from the parsed quoted message. Media types show a thumbnail,
     * locations show a map in the location frame, stickers show their drawable, and text shows the
     * raw quoted text. The display text for non-text types comes from AppUtils. A type not listed
     * here leaves the preview views as they were.
     */
    void bindReplyPreview(ChatMessage fullMedia, ChatMessage repliedMessageObject, ImageView replyImage, FrameLayout locationFrame,
                          TextView replyText, TextView replyUserName, ProgressBar replyProgressBar, ImageView imageView) {
        // Load: some local path, or actual remote path
        switch (repliedMessageObject.getType()) {
            case ChatMessage.VIDEO:
            case ChatMessage.IMAGE:
            case ChatMessage.AD:
                {
                    replyImage.setVisibility(View.VISIBLE);
                    locationFrame.setVisibility(View.GONE);
                    // Source order for media: the thumbnail if it is a remote URL or an existing
                    // local file, else the remote path, else the local path. For example, a local
                    // thumbnail whose file was deleted falls through to the remote path.
                    String url = repliedMessageObject.getThumbnail();
                    if (url != null && !url.startsWith("http")) {
                        if(!new File(url).exists()){
                            url = null;
                        }
                    }
                    if(url == null || url.isEmpty()) {
                        url = repliedMessageObject.getRemotePath();
                    }
                    if(url == null || url.isEmpty()) {
                        url = repliedMessageObject.getLocalPath();
                    }
                    AppUtils.INSTANCE.loadImageFromUrl(context,url,replyImage,false);
                    replyText.setText(AppUtils.INSTANCE.getMessageDisplayText(repliedMessageObject,replyText.getContext()));
                }
                break;
            case ChatMessage.LOCATION:
            {
                replyImage.setVisibility(View.GONE);
                locationFrame.setVisibility(View.VISIBLE);
                // imageView is the row's map thumbnail view inside the location frame;
                // loadReplyThumbnail may download into it after the bind has returned.
                loadReplyThumbnail(fullMedia,repliedMessageObject,replyProgressBar,imageView);
                replyText.setText(AppUtils.INSTANCE.getMessageDisplayText(repliedMessageObject,replyText.getContext()));
            }
            break;
            case ChatMessage.STICKERS:
            {
                replyImage.setVisibility(View.VISIBLE);
                locationFrame.setVisibility(View.GONE);
                AppUtils.INSTANCE.loadResourceImage(context, MediaFileUtils.getReactionDrawable(repliedMessageObject.getStickerImageId()),replyImage,false);
                replyText.setText(AppUtils.INSTANCE.getMessageDisplayText(repliedMessageObject,replyText.getContext()));
            }
            break;
            case ChatMessage.TEXT:
            {
                replyImage.setVisibility(View.GONE);
                locationFrame.setVisibility(View.GONE);
                replyText.setText(repliedMessageObject.getMessageText());
            }
            break;
        }

        // SET User Name
        if (repliedMessageObject.getUserId().equals(XmppManager.getInstance().getCurrentUser())) {
            replyUserName.setText(R.string.lbl_you);
        } else {
            if(showSenderName){
                replyUserName.setText(repliedMessageObject.getUserName());
            }else{
                if(headerName != null && !headerName.isEmpty()){
                    replyUserName.setText(headerName);
                }else{
                    replyUserName.setText(repliedMessageObject.getUserName());
                }
            }
        }
    }

    /**
     * Marks every message before the given one as displayed, outgoing and incoming alike. Changes
     * stay in memory and nothing is refreshed here. If the message is not in the list, indexOf
     * gives -1 and the loop does nothing.
     */
    void markPreviousAsDisplayed(ChatMessage messageItem) {
        try {
            int position = messages.indexOf(messageItem);
            for (int i = 0; i < position; i++) {
                ChatMessage message = messages.get(i);
                message.setDisplayed(true);
            }
        } catch (Exception e) {
            LogUtils.logError("setUnreadItemChecked", e.getLocalizedMessage());
        }
    }

    /**
     * Updates every message with this stanza id, setting both its text and its mode, which decides
     * the edited marker in text rows. Null ids are replaced before the comparison so equals never
     * runs on null. The list is refreshed even if nothing matched or an error occurred.
     */
    void updateMessageText(String stanzaId, String newText, int mode) {
        try {
            ListIterator<ChatMessage> listIterator = messages.listIterator();
            while (listIterator.hasNext()) {
                ChatMessage message = listIterator.next();
                String messageStanzaId = message.getStanzaId();
                if(messageStanzaId == null){
                    messageStanzaId = "";
                }
                if (messageStanzaId.equals(stanzaId)) {
                    message.setOtherTypes(mode);
                    message.setMessageText(newText);
                    listIterator.set(message);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Only stored; rows already bound keep the old name until they bind again.
     */
    void setHeaderName(String s){
        headerName = s;
    }

    /**
     * Sets progress on the first message with this local path, cutting the long to int. There is
     * no refresh here, so the caller must call notifyDataSetChanged for the donut and percentage
     * to change.
     */
    void updateLocalProgress(String localPath, long progress) {
        ChatMessage item;
        for (Iterator<ChatMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.getLocalPath() != null && item.getLocalPath().equals(localPath)) {
                item.setProgress((int) progress);
                break;
            }
        }
    }

    /**
     * Same as updateLocalProgress but matched by stanza id. The new value only shows after the
     * caller refreshes the list.
     */
    void updateProgressByStanzaId(String stanzaId, long progress) {
        ChatMessage item;
        for (Iterator<ChatMessage> iterator = messages.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.getStanzaId() != null && item.getStanzaId().equals(stanzaId)) {
                item.setProgress((int) progress);
                break;
            }
        }
    }

    /**
     * Adds the message only if no message with the same stanza id is loaded, so repeated
     * deliveries of one stanza create one row. An incoming message then marks earlier messages
     * displayed, even when it was a duplicate.
     */
    public void addMessage(ChatMessage chatMessage){
        LogUtils.logError("ADD NEW MESSAGE", chatMessage.toString());
        if(indexOfStanzaId(chatMessage.getStanzaId()) == -1){
            messages.add(chatMessage);
            notifyDataSetChanged();
        }
        if(chatMessage.isIncoming()) {
            markPreviousAsDisplayed(chatMessage);
        }
    }
    /**
     * A null argument is ignored. Otherwise the contents are replaced in place, so the adapter
     * keeps its own list object and the argument is copied.
     */
    public void setMessages(List<ChatMessage> messages) {
        if (messages == null) return;
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Resets the query to empty and drops all results, then refreshes so highlighted rows bind
     * again as plain text.
     */
    void clearSearch(){
        searchQuery = "";
        if(searchResults != null)
            searchResults.clear();
        notifyDataSetChanged();
    }

    /**
     * Applies the given message's text and edit mode to every loaded message with its stanza id,
     * through updateMessageText.
     */
    public void refreshMessage(ChatMessage chatMessage){
        LogUtils.logError("REMOVE MESSAGE", chatMessage.getStanzaId());
        updateMessageText(chatMessage.getStanzaId(), chatMessage.getMessageText(), chatMessage.getOtherTypes());
    }

    /**
     * Bounds-checked access: returns null for any position outside the list, and getItemViewType
     * then treats that row as text.
     */
    public ChatMessage getMessageAt(int position){
        if(position < 0 || position >= getCount()) return null;
        return messages.get(position);
    }

    /**
     * Returns the adapter's own results list, so callers see it change on the next search or
     * clearSearch.
     */
    List<Integer> getSearchResults(){
        return searchResults;
    }

    /**
     * Linear scan for the first message with this stanza id. A null argument never matches and
     * gives -1, as does an id not present in the list.
     */
    int indexOfStanzaId(String stanzaId) {
        try {
            for (ChatMessage messageItem : messages) {
                if (messageItem.getStanzaId() != null && messageItem.getStanzaId().equals(stanzaId)) {
                    return messages.indexOf(messageItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Stores the query upper-cased and records the positions of text and location messages whose
     * text contains it, ignoring case; for example "hi" matches "Hi there". Returns the number of
     * matches. A null query throws at the first toUpperCase, is logged and returns 0 with earlier
     * results left in place. An empty query clears the results and returns 0.
     */
    int search(String searchText){
        try{

            searchQuery = searchText.toUpperCase();

            // Clear Results Found and Search again
            if(searchResults!=null)
                searchResults.clear();

            if(searchText!=null && searchText.length()>0){

                for(int i =0 ;i < messages.size();i++){

                    ChatMessage item = messages.get(i);
                    int type = item.getType();

                    // text and location messages
                    if(type == ChatMessage.TEXT || type == ChatMessage.LOCATION){
                        // Every TEXT and LOCATION message must have non-null text; a null throws,
                        // ends the whole search, and returns 0 with only the matches found so far
                        // kept.
                        if(messages.get(i).getMessageText().toUpperCase().contains(searchText.toUpperCase())){
                            searchResults.add(i);
                        }
                    }
                }
            }

            notifyDataSetChanged();

            if(searchResults!=null){
                return searchResults.size();
            }
        }catch (Exception e) {
            LogUtils.logError("getSearchResult()==>", e.toString());
        }
        return 0;
    }

    // HOLDER
    static class ImageMessageHolder {
        View bubble;
        TextView header;
        TextView userName;
        TextView date;
        TextView caption;
        ImageView image;
        ImageView statusMark;
        DonutProgress progressDonut;
        ProgressBar progressBar;
        TextView replyUserName,replyText;
        FrameLayout locationFrame;
        LinearLayout replyRoot;
        ImageView replyImage, replyImageThumb;
        ProgressBar replyProgressBar;

        private ImageMessageHolder(Context context, View rootView) {
            bubble = rootView.findViewById(R.id.ll_chat_bubble);
            header = rootView.findViewById(R.id.tv_header_chat);
            userName = rootView.findViewById(R.id.tv_user_name);
            date = rootView.findViewById(R.id.tv_chat_date);
            caption = rootView.findViewById(R.id.tv_chat_caption);
            image = rootView.findViewById(R.id.iv_chat_image);
            statusMark = rootView.findViewById(R.id.iv_chat_mark);
            progressDonut = rootView.findViewById(R.id.donut_chat_image);
            progressBar = rootView.findViewById(R.id.bar_chat_image);
            progressBar.setVisibility(View.GONE);

            //REPLY LAYOUT
            replyUserName = rootView.findViewById(R.id.txt_replied_user);
            replyText = rootView.findViewById(R.id.txt_quoatd_msg);
            locationFrame = rootView.findViewById(R.id.frm_location);
            replyRoot = rootView.findViewById(R.id.lin_reply_to_chat);
            replyImage = rootView.findViewById(R.id.imgImageThumbnail);
            replyProgressBar = rootView.findViewById(R.id.bar_reply_chat_image);
            replyImageThumb = rootView.findViewById(R.id.iv_reply_chat_image);
        }
    }

    /**
     * Holder for sticker rows; it has no progress, caption or download views because stickers come
     * from local resources.
     */
    static class StickerMessageHolder {
        View bubble;
        TextView header;
        TextView userName;
        TextView date;
        ImageView image;
        ImageView statusMark;
        TextView replyUserName,replyText;
        FrameLayout locationFrame;
        LinearLayout replyRoot;
        ImageView replyImage, replyImageThumb;
        ProgressBar replyProgressBar;

        private StickerMessageHolder(Context context, View rootView) {
            bubble = rootView.findViewById(R.id.ll_chat_bubble);
            header = rootView.findViewById(R.id.tv_header_chat);
            userName = rootView.findViewById(R.id.tv_user_name);
            date = rootView.findViewById(R.id.tv_chat_date);
            image = rootView.findViewById(R.id.iv_chat_image);
            statusMark = rootView.findViewById(R.id.iv_chat_mark);
            //REPLY LAYOUT
            replyUserName = rootView.findViewById(R.id.txt_replied_user);
            replyText = rootView.findViewById(R.id.txt_quoatd_msg);
            locationFrame = rootView.findViewById(R.id.frm_location);
            replyRoot = rootView.findViewById(R.id.lin_reply_to_chat);
            replyImage = rootView.findViewById(R.id.imgImageThumbnail);
            replyProgressBar = rootView.findViewById(R.id.bar_reply_chat_image);
            replyImageThumb = rootView.findViewById(R.id.iv_reply_chat_image);
        }
    }
    /**
     * Holder for text rows. progressBar and chatImage are the spinner and map image inside the
     * reply's location frame, and they are passed to bindReplyPreview for quoted locations.
     */
    static class TextMessageHolder {
        View bubble;
        TextView header;
        TextView userName;
        TextView date;
        ImageView statusMark;
        TextView messageText;
        LinearLayout textRoot;

        //REPLY LAYOUT
        LinearLayout replyRoot;
        TextView replyUserName,replyText;
        ImageView replyImage;
        ProgressBar progressBar;
        ImageView chatImage, editedOutgoing, editedIncoming;
        FrameLayout locationFrame;

        private TextMessageHolder(Context context, View rootView) {
            bubble = rootView.findViewById(R.id.ll_chat_bubble);
            header = rootView.findViewById(R.id.tv_header_chat);
            userName = rootView.findViewById(R.id.tv_user_name);
            date = rootView.findViewById(R.id.tv_chat_date);
            statusMark = rootView.findViewById(R.id.iv_chat_mark);
            messageText = rootView.findViewById(R.id.tv_chat_message_text);
            textRoot = rootView.findViewById(R.id.lin_text_root);
            //REPLY LAYOUT
            replyRoot = rootView.findViewById(R.id.lin_reply_to_chat);
            replyUserName = rootView.findViewById(R.id.txt_replied_user);
            replyText = rootView.findViewById(R.id.txt_quoatd_msg);
            replyImage = rootView.findViewById(R.id.imgImageThumbnail);
            editedOutgoing = rootView.findViewById(R.id.img_edited_out_going);
            editedIncoming = rootView.findViewById(R.id.img_edited_incoming);
            locationFrame = rootView.findViewById(R.id.frm_location);
            progressBar = rootView.findViewById(R.id.bar_chat_image);
            chatImage = rootView.findViewById(R.id.iv_chat_image);
            progressBar.setVisibility(View.GONE);
        }
    }
    // HOLDER
    static class VideoMessageHolder {
        View bubble;
        TextView header;
        TextView userName;
        TextView date;
        TextView caption;
        ImageView image;
        ImageView statusMark;
        ImageView playButton;
        ImageView downloadButton;
        DonutProgress progressDonut;
        ProgressBar progressBar;
        TextView replyUserName,replyText;
        FrameLayout locationFrame;
        LinearLayout replyRoot;
        ImageView replyImage;
        ProgressBar replyProgressBar;
        TextView progressText;
        ImageView replyImageThumb;

        private VideoMessageHolder(Context context, View rootView) {
            bubble = rootView.findViewById(R.id.ll_chat_bubble);
            header = rootView.findViewById(R.id.tv_header_chat);
            userName = rootView.findViewById(R.id.tv_user_name);
            date = rootView.findViewById(R.id.tv_chat_date);
            this.caption = rootView.findViewById(R.id.tv_chat_caption);
            image = rootView.findViewById(R.id.iv_chat_image);
            statusMark = rootView.findViewById(R.id.iv_chat_mark);
            playButton = rootView.findViewById(R.id.imgPlay);
            downloadButton = rootView.findViewById(R.id.imgDownload);
            progressDonut = rootView.findViewById(R.id.donut_chat_image);
            progressBar = rootView.findViewById(R.id.bar_chat_image);
            progressBar.setVisibility(View.GONE);
            //REPLY LAYOUT
            replyUserName = rootView.findViewById(R.id.txt_replied_user);
            replyText = rootView.findViewById(R.id.txt_quoatd_msg);
            locationFrame = rootView.findViewById(R.id.frm_location);
            replyRoot = rootView.findViewById(R.id.lin_reply_to_chat);
            replyImage = rootView.findViewById(R.id.imgImageThumbnail);
            replyProgressBar = rootView.findViewById(R.id.bar_reply_chat_image);
            this.progressText = rootView.findViewById(R.id.txt_progress_state);
            replyImageThumb = rootView.findViewById(R.id.iv_reply_chat_image);
        }
    }
}
