package it.brataren.mythingscounter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to show folder destination view
 */

class FileItemAdapter extends BaseAdapter {

    // Context
    private final Context myContext;
    // Current path string to be used for list file
    private final String myCurrentPath;

    // List for file item
    private List<FileItem> myFileList;

    // Constructor for adapter, with context and current path string
    public FileItemAdapter(Context mContext, String mCurrentPath) {
        // The folder is listed once, here. Showing another folder or newer contents needs a new
        // adapter.
        myContext = mContext;
        myCurrentPath = mCurrentPath;
        // Create the list
        createFileList();
    }

    // Method for populate the list of files
    private void createFileList() {
        // New instance of main list
        myFileList = new ArrayList<>();

        // Load the file for the current path from file
        File f = new File(myCurrentPath);
        // If file does not exist i can not list content
        if (f.exists()) {
            // If the current folder has a parent i can set
            // the parent link
            if (f.getParent() != null) {
                // Added before the folder contents, so when present the up entry is always
                // position 0. A root folder has no parent and gets no up entry.
                Log.i("myLog", "Parent file exists " + f.getParent());
                myFileList.add(new FileItem(FileItem.TYPE_FOLDER_UP, f.getParent(), ""));
            }
            // List all the files and folder in the current path
            File[] fileList = f.listFiles();
            // If the content is not empty i create the element
            if (fileList != null) {
                for (File fInFolder : fileList) {
                    // Folders keep the parent path with a trailing separator, files the plain parent path
                    if (fInFolder.isDirectory()) {
                        // The trailing separator lets the fragment append the name directly to
                        // build the child path.
                        myFileList.add(new FileItem(FileItem.TYPE_FOLDER, fInFolder.getParent() + File.separator, fInFolder.getName()));
                    } else {
                        myFileList.add(new FileItem(FileItem.TYPE_FILE, fInFolder.getParent(), fInFolder.getName()));
                    }
                }
            }
        }
    }

    // Get number of elements to be shown
    @Override
    public int getCount() {
        return myFileList.size();
    }

    // Get current object from list for position
    @Override
    public Object getItem(int position) {
        return myFileList.get(position);
    }

    // Get id element
    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they are stable only within one adapter instance.
        return position;
    }

    // Populate view
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if the holder is already initialized
        ViewHolder mCurrentViewHolder;
        // Rows are recycled: a new layout is inflated only when there is no view to reuse, and the
        // holder avoids repeated lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext).inflate(R.layout.list_item_file, parent, false);
            mCurrentViewHolder = new ViewHolder();
            mCurrentViewHolder.icon = convertView.findViewById(R.id.fileIcon);
            mCurrentViewHolder.text = convertView.findViewById(R.id.filePath);
            convertView.setTag(mCurrentViewHolder);
        }else{
            mCurrentViewHolder = (ViewHolder)convertView.getTag();
        }

        // Set image icon
        FileItem currentFileItem = myFileList.get(position);
        mCurrentViewHolder.icon.setImageResource(currentFileItem.getIconResource());
        // The up entry has an empty name, so its row shows only the icon.
        mCurrentViewHolder.text.setText(currentFileItem.getFileString());

        return convertView;
    }

    public static class ViewHolder {

        // Current view item icon
        public ImageView icon;

        // Current view text file or folder
        public TextView text;

    }

}
