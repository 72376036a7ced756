package com.dalmeria.bantrafficking.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalmeria.bantrafficking.R;
import com.dalmeria.bantrafficking.api.models.BaseResponse;
import com.dalmeria.bantrafficking.api.models.Meta;
import com.dalmeria.bantrafficking.utils.ModelUtil;
import com.dalmeria.studio.Config;
import com.dalmeria.studio.Polyglot;
import com.dalmeria.studio.data.Record;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Joins the screens to the content server: the request values they send, and the Retrofit client
 * the calls go through.
 */
public class ApiUtils
{
	private static ApiUtils mInstance = null;

	private Context mContext;
	private Retrofit mRetrofit;

	public static ApiUtils getInstance()
	{
		if (mInstance == null)
			mInstance = new ApiUtils();
		return mInstance;
	}

	/**
	 * The locale Polyglot stores. Every call site asks for it first, so the context given here is
	 * also the one whose settings (_server_url, _network_timeout) the calls use.
	 */
	public String getLanguage(Context context)
	{
		mContext = context.getApplicationContext();
		return Polyglot.getLocale(context);
	}

	/**
	 * The device's own address on its first active network interface other than loopback, or an
	 * empty string without one. Nothing is fetched, so it can be called on the main thread.
	 */
	public String getPublicIPAddress()
	{
		try
		{
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				if (!networkInterface.isUp() || networkInterface.isLoopback())
					continue;
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
				{
					if (address instanceof Inet4Address && !address.isLoopbackAddress())
						return address.getHostAddress();
				}
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The Retrofit implementation of a call interface, against the configured server.
	 */
	public <SERVICE> SERVICE create(Class<SERVICE> service)
	{
		String url = mContext.getString(R.string._server_url);
		if (mRetrofit == null || !mRetrofit.baseUrl().toString().equals(url))
		{
			int timeout = Config.getInt(R.string._network_timeout, mContext);
			Handler main = new Handler(Looper.getMainLooper());
			mRetrofit = new Retrofit.Builder()
				.baseUrl(url)
				.client(new OkHttpClient.Builder().callTimeout(timeout, TimeUnit.SECONDS).build())
				.addConverterFactory(GsonConverterFactory.create())
				// Retrofit picks the main thread by itself only on Dalvik.
				.callbackExecutor(main::post)
				.build();
		}
		return mRetrofit.create(service);
	}

	/**
	 * Sends the call. A typed answer reaches the task as a Record of its JSON; a failed call, an
	 * HTTP error or a meta with an error reaches it as a message.
	 */
	public <RESPONSE extends BaseResponse> void enqueue(Call<RESPONSE> call, final LongRunningTask task)
	{
		call.enqueue(new Callback<RESPONSE>()
		{
			@Override
			public void onResponse(Call<RESPONSE> call, Response<RESPONSE> response)
			{
				if (!response.isSuccessful() || response.body() == null)
				{
					task.onError("HTTP " + response.code() + " " + response.message());
					return;
				}

				Meta meta = response.body().getMeta();
				if (meta != null && meta.getError() != null && !meta.getError().isEmpty())
				{
					task.onError(meta.getError());
					return;
				}

				task.onSuccess(new Record(ModelUtil.getInstance().getJSONObjectFromResponseModel(response)));
			}

			@Override
			public void onFailure(Call<RESPONSE> call, Throwable t)
			{
				task.onError(String.valueOf(t.getMessage()));
			}
		});
	}
}
