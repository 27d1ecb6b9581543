/*
 * Describes a create_video call that sends the recorded voice clip to the media server along with
 * the chosen character and background. The constructor reads the recording's length by preparing
 * it in a MediaPlayer. getBuilder then writes the whole request as a JSON string by hand,
 * streaming the recording into it as Base64 text. release lets go of that buffer once the string
 * has been used.
 */
package com.dalviria.madcallme.network.media;

import android.media.MediaPlayer;
import android.util.Base64;

import com.dalviria.madcallme.VoiceChangerGame;
import com.dalviria.madcallme.voicechanger.VoicechangerService;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestVideo extends RequestMediaAbstract
{
	public static final String ID = "create_video";
	public static final String AUDIO = "audio";
	public static final String CHARACTER_ID = "character_id";
	public static final String USER_ID = "user_id";
	public static final String DATA = "data";
	public static final String BACKGROUND_ID = "background_id";
	public static final String DURATION = "duration";

	protected String mAudio;
	protected String mCharacterId;
	protected String mUserId;
	private StringBuilder mBuilder;
	protected int mBackgroundId;
	
	/**
	 * Length of the recording in milliseconds, as MediaPlayer.getDuration reports it; it stays 0
	 * if prepare throws.
	 */
	int mDuration = 0;

	public RequestVideo(int version, String userId, String characterId, int backgroundId) throws IOException
	{
		super(ID, version);

		mCharacterId = characterId;
		mUserId = userId;
		mBackgroundId = backgroundId;
		
		// Read the duration of the recorded audio
		String path = VoicechangerService.getRecordPath(VoiceChangerGame.getInstance().getMainActivity());
		FileInputStream fis = new FileInputStream(path);
        MediaPlayer player = new MediaPlayer();
        
		try {
			player.setDataSource(fis.getFD());
			player.prepare();
			mDuration = player.getDuration();
		} finally {
			fis.close();
			player.release();
		}
	}

	@Override
	protected HashMap<String, Object> getParameters() throws JSONException
	{
		HashMap<String, Object> result = super.getParameters();
		
		JSONObject data = new JSONObject();
		data.put(USER_ID, mUserId);
		data.put(AUDIO, mAudio);
		data.put(CHARACTER_ID, mCharacterId);
		data.put(BACKGROUND_ID, String.valueOf(mBackgroundId));
		data.put(DURATION, mDuration);

		result.put(DATA, data);
		
		return result;
	}
	private static final String Q = "\"";

	/**
	 * Returns the same shape as getParameters, e.g.
	 * {"method":"create_video","version":"1","data":{"user_id":"u","audio":"...","character_id":"c","background_id":"3","duration":5230}}.
	 * String values are copied between quote marks exactly as given, so they must not contain
	 * quotes or backslashes.
	 */
	public String getBuilder() throws JSONException, OutOfMemoryError, FileNotFoundException
	{
		mBuilder = new StringBuilder("{");
		addKeyValue(mBuilder, METHOD, ID);
		addKeyValue(mBuilder, VERSION, String.valueOf(mVersion));
		//DATA
		mBuilder.append(Q).append(DATA).append(Q);
		mBuilder.append(":");
		mBuilder.append("{");
		
		addKeyValue(mBuilder, USER_ID, mUserId);
		mBuilder.append(Q).append(AUDIO).append(Q);
		mBuilder.append(":");
		mBuilder.append(Q);
		String path = VoicechangerService.getRecordPath(VoiceChangerGame.getInstance().getMainActivity());
		// The Base64 text goes straight into the builder between the opening and closing quotes,
		// so the audio is never held in memory as raw bytes.
		fillAudio(mBuilder, path);
		mBuilder.append(Q);
		mBuilder.append(",");

		addKeyValue(mBuilder, CHARACTER_ID, mCharacterId);
		addKeyValue(mBuilder, BACKGROUND_ID, String.valueOf(mBackgroundId));
		addKeyValue(mBuilder, DURATION, mDuration);
		
		// drop the trailing comma
		if (mBuilder.length() > 0)
		{
			// Every addKeyValue call ends with a comma; this removes the one after duration,
			// turning "duration":5230,} into "duration":5230}.
			mBuilder.deleteCharAt(mBuilder.length() - 1);
		}
		mBuilder.append("}");
		
		// ending
		mBuilder.append("}");
	
		return mBuilder == null ? null : mBuilder.toString();
	}
	
	private void addKeyValue(StringBuilder builder, String key, String value)
	{
		builder.append(Q).append(key).append(Q).append(":").append(Q).append(value).append(Q).append(",");
	}

	private void addKeyValue(StringBuilder builder, String key, Integer value)
	{
		// The Integer overload writes the number without quotes, so duration is sent as a JSON
		// number while background_id, which is passed through String.valueOf, is sent as a string.
		builder.append(Q).append(key).append(Q).append(":").append(value).append(",");
	}
	
	// Appends the file's content as Base64; the chunk size is a multiple of 3 so chunks concatenate cleanly
	private StringBuilder fillAudio(StringBuilder sb, String file) throws FileNotFoundException, OutOfMemoryError
	{
		RandomAccessFile f = new RandomAccessFile(file, "r");
		try
		{
			// 1536 is 3 × 512, so each full chunk encodes to exactly 2048 characters with no
			// padding. Only the final, shorter chunk may end in "=".
			byte[] buffer = new byte[1536];
			byte[] b;
			int read;
			while ((read = f.read(buffer)) != -1)
			{	
				// NO_WRAP keeps line breaks out of the output, which would otherwise end up inside
				// the JSON string.
				b = Base64.encode(buffer, 0, read, Base64.NO_WRAP);
				sb.append(new String(b, 0, b.length));
			}
			f.close();
		}
		catch (IOException e1)
		{
			// On a read error the text appended so far is kept and the method returns normally, so
			// getBuilder still closes the JSON around partial audio.
			e1.printStackTrace();
		}

		return sb;
	}

	public void release()
	{
		// Drops the only reference this object holds to the large buffer, so it can be collected;
		// the string that getBuilder returned is not affected.
		mBuilder = null;
	}
}
