package com.bellazo.shop_image_editing;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

/**
 * Base of the file list dialogs: holds the listed files and hands the chosen one to the listener.
 */
public abstract class FileListDialog implements DialogInterface.OnClickListener {

	Context _parent;
	File[] _dialog_file_list;
	int _select_count = -1;
	onFileListDialogListener _listener = null;

	public FileListDialog(Context parent) {
		_parent = parent;
	}

	// Directory rows open the directory instead of choosing it.
	boolean isDirectorySelect() {
		return false;
	}

	public void setOnFileListDialogListener(onFileListDialogListener listener) {
		_listener = listener;
	}

	public interface onFileListDialogListener {
		void onClickFileList(File file);
	}
}
