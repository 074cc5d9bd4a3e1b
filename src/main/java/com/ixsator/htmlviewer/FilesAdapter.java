/*
 * Binds a list of File objects to RecyclerView rows, showing each entry's name, a type label, a
 * size and an icon whose container color tells folders from files. Row taps go to the click
 * listener, while long presses and the row's more button both go to the long-click listener
 * together with the pressed view as anchor. The adapter keeps the list it is given and reads it on
 * every bind, so setFiles is the way to swap in a new list and refresh the rows.
 */
package com.ixsator.htmlviewer;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.io.File;
import java.util.List;

public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {
    /**
     * Held by reference and not copied; getItemCount and binding read it directly, so changing it
     * from outside without setFiles leaves rows out of sync.
     */
    private List<File> files;
    private OnFileClickListener clickListener;
    private OnFileLongClickListener longClickListener;

    public FilesAdapter(List<File> files, OnFileClickListener clickListener, OnFileLongClickListener longClickListener) {
        this.files = files;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    /**
     * Caches the row's child views, which are looked up once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView fileType;
        TextView fileSize;
        ImageView icon;
        ImageView moreButton;
        MaterialCardView iconContainer;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.file_name);
            fileType = view.findViewById(R.id.file_type);
            fileSize = view.findViewById(R.id.file_size);
            icon = view.findViewById(R.id.file_icon);
            moreButton = view.findViewById(R.id.file_more_button);
            iconContainer = view.findViewById(R.id.file_icon_container);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every property is set in both branches because a recycled holder keeps whatever its
        // previous file set, such as a hidden size or a bold name.
        File file = files.get(position);
        holder.name.setText(file.getName());
        holder.icon.setImageResource(getIconRes(file));

        if (file.isDirectory()) {
            holder.name.setTypeface(Typeface.DEFAULT_BOLD);
            // Clears only the underline bit and leaves the other paint flags as they are.
            holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.fileType.setText("Folder");
            holder.fileSize.setVisibility(View.GONE);
            
            // Directory icon container - secondary container color
            holder.iconContainer.setCardBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.colorSecondaryContainer)
            );
            holder.icon.setColorFilter(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.colorOnSecondaryContainer)
            );
        } else {
            holder.name.setTypeface(Typeface.DEFAULT);
            holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.fileType.setText(getFileType(file));
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileSize.setText(getFileSize(file));
            
            // File icon container - primary container color
            holder.iconContainer.setCardBackgroundColor(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimaryContainer)
            );
            holder.icon.setColorFilter(
                ContextCompat.getColor(holder.itemView.getContext(), R.color.colorOnPrimaryContainer)
            );
        }

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onFileClick(file);
            }
        });

        // Returning true consumes the long press, so no click is delivered after it.
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onFileLongClick(file, v);
            }
            return true;
        });

        // Reuses the long-click handler, but passes the more button as the anchor instead of the
        // whole row.
        holder.moreButton.setOnClickListener(v -> {
            // Show file options on click
            if (longClickListener != null) {
                longClickListener.onFileLongClick(file, v);
            }
        });
    }

    private String getFileSize(File file) {
        // The thresholds are based on 1024: 1023 bytes shows as 1023 B, 1536 as 1.5 KB and 1048576
        // as 1.0 MB. The decimal is formatted in the default locale, so some locales show a comma.
        long size = file.length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format("%.1f KB", size / 1024.0);
        } else {
            return String.format("%.1f MB", size / (1024.0 * 1024));
        }
    }

    private String getFileType(File file) {
        // Matching uses the lowercased name, so INDEX.HTML is labeled HTML.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".html") || name.endsWith(".htm")) return "HTML";
        if (name.endsWith(".css")) return "CSS";
        if (name.endsWith(".js")) return "JS";
        if (name.endsWith(".json")) return "JSON";
        if (name.endsWith(".xml")) return "XML";
        if (name.endsWith(".txt")) return "TXT";
        if (name.endsWith(".md")) return "MD";
        if (name.endsWith(".png")) return "PNG";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "JPG";
        if (name.endsWith(".gif")) return "GIF";
        if (name.endsWith(".webp")) return "WEBP";
        if (name.endsWith(".svg")) return "SVG";
        if (name.endsWith(".pdf")) return "PDF";
        
        // Other extensions are uppercased as they are, so archive.zip gives ZIP. The lastDot > 0
        // test makes a leading-dot name like .gitignore give FILE, and a name ending in a dot
        // gives an empty label.
        int lastDot = name.lastIndexOf('.');
        if (lastDot > 0) {
            return name.substring(lastDot + 1).toUpperCase();
        }
        return "FILE";
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Replaces the list reference and redraws every row, without any item-level animations.
     */
    public void setFiles(List<File> newFiles) {
        this.files = newFiles;
        notifyDataSetChanged();
    }

    public interface OnFileClickListener {
        void onFileClick(File file);
    }

    public interface OnFileLongClickListener {
        void onFileLongClick(File file, View anchorView);
    }

    private int getIconRes(File file) {
        if (file.isDirectory()) {
            return R.drawable.ic_folder_open_white_24dp;
        }
        
        // Only HTML, CSS and JS names get the code icon; images and all other files fall through
        // to the generic file icon.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".css") || name.endsWith(".js")) {
            return R.drawable.ic_code;
        } else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".webp")) {
            return R.drawable.ic_file;
        }
        
        return R.drawable.ic_file;
    }
}
