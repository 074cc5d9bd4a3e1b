/*
 * Builds rows for one of three lists, chosen by kind. onCreateViewHolder inflates a layout for the
 * kind, and onBindViewHolder fills the row. It also attaches the click, long-click and drag
 * listeners, which get this adapter and the row's file, name or holder. getItemCount accepts items
 * as either an array or a List.
 */
package app.viewer;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ActionClickListener;

import com.ixsator.htmlviewer.PdfViewerActivity;
import com.ixsator.htmlviewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter with three kinds. Kind 0 is the project file tree (items: ArrayList of
 * FileTreeItem; listener and longClickCallback: FileBrowserActions). Kind 1 is the home screen's
 * projects list (items: the project names; both callbacks: DialogHolder). Kind 2 is the PDF merge
 * list (items: ArrayList of Uri; rows can be dragged and removed).
 */
public final class FileTreeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    public final int kind;
    /**
     * items is an Object[] for kind 1 and a List for the other kinds. getItemCount checks for an
     * array first, and a null items counts as 0 rows.
     */
    public Object items;
    public final Object listener;
    public final Object longClickCallback;
    public ItemTouchHelper itemTouchHelper;

    public FileTreeAdapter(Object items, Object listener, Object longClickCallback, int kind) {
        this.kind = kind;
        this.items = items;
        this.listener = listener;
        this.longClickCallback = longClickCallback;
    }

    /**
     * For the merge list, the activity serves as the click listener, and there is no long-click
     * callback.
     */
    public FileTreeAdapter(PdfViewerActivity activity, ArrayList<Uri> uris) {
        this(uris, activity, null, 2);
    }

    @Override
    public int getItemCount() {
        if (items instanceof Object[]) return ((Object[]) items).length;
        return items == null ? 0 : ((List) items).size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any kind other than 0 or 1 gets the merge-file layout.
        int layout = kind == 0 ? R.layout.item_project_file : kind == 1 ? R.layout.item_project : R.layout.item_merge_file;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.titleView = view.findViewById(R.id.item_title);
        holder.subtitleView = view.findViewById(R.id.item_subtitle);
        holder.iconView = view.findViewById(R.id.item_icon);
        holder.rootView = view.findViewById(R.id.item_action);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        if (kind == 0) {
            FileTreeItem entry = (FileTreeItem) ((List) items).get(position);
            // The indent is converted from dp to pixels: at depth 2 and density 2.0, the start
            // padding is (8 + 16 × 2) × 2 = 80 px.
            float density = holder.itemView.getResources().getDisplayMetrics().density;
            // Each level of depth indents the row by 16 dp.
            holder.itemView.setPaddingRelative((int) ((8 + 16 * entry.depth) * density), 0, 0, 0);
            // Holders are recycled, so a placeholder row must clear the listeners and hide the
            // views a file row may have set. Otherwise, taps on "empty folder" would act on an
            // earlier file.
            if (entry.emptyPlaceholder) {
                holder.titleView.setText(R.string.project_empty_folder);
                holder.subtitleView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.rootView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(null);
                holder.itemView.setOnLongClickListener(null);
                holder.itemView.setClickable(false);
                return;
            }
            File file = entry.file;
            holder.titleView.setText(file.getName());
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(file.isDirectory()
                    ? (entry.expanded ? R.drawable.ic_folder_open : R.drawable.ic_folder_managed)
                    : R.drawable.ic_project_file);
            // Directories show no size; a file shows its length in short form, such as "1.2 MB".
            if (file.isDirectory()) {
                holder.subtitleView.setVisibility(View.GONE);
            } else {
                holder.subtitleView.setVisibility(View.VISIBLE);
                holder.subtitleView.setText(android.text.format.Formatter.formatShortFileSize(holder.itemView.getContext(), file.length()));
            }
            holder.rootView.setVisibility(View.VISIBLE);
            // The row and its action view get separate FileClickListener kinds (0 and 1), so a tap
            // on the action view is handled apart from a tap on the row.
            holder.itemView.setOnClickListener(new FileClickListener(this, file, 0));
            holder.rootView.setOnClickListener(new FileClickListener(this, file, 1));
            holder.itemView.setOnLongClickListener(new LongClickListener(0, this, file));
        } else if (kind == 1) {
            // Kind 1 indexes the array directly, so here items must be an Object[] of names.
            String name = (String) ((Object[]) items)[position];
            holder.titleView.setText(name);
            holder.itemView.setOnClickListener(new ActionClickListener(this, name, 5));
            holder.itemView.setOnLongClickListener(new LongClickListener(this, name, 1));
        } else {
            Uri uri = (Uri) ((List) items).get(position);
            holder.titleView.setText(displayName(holder.itemView, uri));
            // The subtitle shows the 1-based position from the last bind, so after rows are
            // dragged the numbers update only when the rows are bound again.
            holder.subtitleView.setText(String.valueOf(position + 1));
            // The icon acts as the drag handle, and the action view removes the row.
            holder.iconView.setOnTouchListener(new ItemDragTouchListener(0, this, holder));
            holder.rootView.setOnClickListener(new ActionClickListener(9, this, holder));
        }
    }

    // The name the content provider reports for uri, else its last path segment.
    public static String displayName(View view, Uri uri) {
        // Only the DISPLAY_NAME column is asked for, and the cursor is closed by
        // try-with-resources. A null cursor, no rows, a null name or any exception falls through
        // to the path.
        try (Cursor cursor = view.getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // file: URIs and unknown providers fall back to the path
        }
        // String.valueOf turns a missing last path segment into the text "null" rather than
        // returning null.
        return String.valueOf(uri.getLastPathSegment());
    }
}
