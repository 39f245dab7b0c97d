package com.zenlavex.rf.activitys;

import android.app.Activity;
import android.graphics.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

public class CameraPhotograph extends Activity {
	Camera camera;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	Button takePic;
	/**
	 * Fixed preview size in pixels, 400 wide by 350 high.
	 */
	final int WIDTH = 400;
	final int HEIGHT = 350;
	/**
	 * Tracks whether a preview is running and starts false.
	 */
	boolean isPreview = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The preview surface fills the screen; no layout holds it.
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);

		// 获取 SurfaceView 的 SurfaceHolder
		surfaceHolder = surfaceView.getHolder();

		// 设置 SurfaceView 不需要自己管理的缓冲区
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * 初始化Camera
	 */
	private void initCamera() {
		if (camera == null) {
		}

		if (camera != null) {
		}
	}
}
