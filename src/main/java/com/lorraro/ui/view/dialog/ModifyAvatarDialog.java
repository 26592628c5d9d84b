package com.lorraro.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lorraro.video.R;

/**
 * Bottom sheet offering to take a new avatar photo or pick one from the album. Each listener
 * dismisses the sheet itself.
 */
public class ModifyAvatarDialog extends Dialog {

	public interface ChoosePicOnClickListener {
		public void onClick(View button, ModifyAvatarDialog dialog);
	}

	public ModifyAvatarDialog(Context context, final ChoosePicOnClickListener takePhoto,
			final ChoosePicOnClickListener pickPhoto) {
		super(context, R.style.IphoneDialog);
		setContentView(R.layout.dialog_modify_icon);
		getWindow().setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.take_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto.onClick(v, ModifyAvatarDialog.this);
			}
		});
		findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPhoto.onClick(v, ModifyAvatarDialog.this);
			}
		});
	}
}
