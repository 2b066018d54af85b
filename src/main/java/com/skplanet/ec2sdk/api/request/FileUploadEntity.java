/*
 * Streams a file as an HTTP request body and reports upload progress. writeTo copies the file in
 * 1024-byte chunks and calls updateProgress after each one, which adds the chunk to a running
 * total and sends that total and the file size to the progress handler.
 */
package com.skplanet.ec2sdk.api.request;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

public class FileUploadEntity extends FileEntity {

	private final int OUTPUT_BUFFER_SIZE = 1024;

	private ResponseHandlerInterface progressHandler;
	private long totalSize;
	/**
	 * Starts at zero and only grows; with full reads, a 2,500-byte file reports 1,024, 2,048 and
	 * 2,500.
	 */
	private long bytesWritten;

	FileUploadEntity(File file, ResponseHandlerInterface progressHandler) {
		super(file, "multipart/formed-data");
		this.progressHandler = progressHandler;
		// The size is read once at construction and reported as the total for every progress
		// message.
		this.totalSize = file.length();
	}

	private void updateProgress(long count) {
		bytesWritten += count;
		progressHandler.sendProgressMessage(bytesWritten, totalSize);
	}

	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		InputStream inputStream = new FileInputStream(file);

		try {

			byte[] tmp = new byte[OUTPUT_BUFFER_SIZE];
			int len;

			while ((len = inputStream.read(tmp)) != -1) {
				outputStream.write(tmp, 0, len);
				updateProgress(len);
			}

			outputStream.flush();

		} finally {
			// Closes the file even when a write to the output stream fails.
			inputStream.close();
		}
	}
}
