/*
 * Base class for this app's SQL models: every subclass shares the "astra" database at version 1,
 * registers GameModel as its only model, returns false from onUpgrade and keeps debugging off.
 */
package com.dalmeria.bantrafficking;

import android.content.Context;

import com.dalmeria.bantrafficking.game.GameModel;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.SQLModel;

public abstract class AppModel extends SQLModel
{
	
	private static final long serialVersionUID = 1L;
	
	public AppModel(Context pContext)
	{
		super(pContext);
	}
	
	public AppModel(Context pContext, Record pData)
	{
		super(pContext, pData);
	}
	
	@Override
	protected Database setDatabase()
	{
		return new Database("astra", 1);
	}
	
	@Override
	protected SQLModel[] registeredModels()
	{
		return new SQLModel[]
		  {
			new GameModel(getContext())
		  };
	}
	
	@Override
	protected boolean onUpgrade(int pOldVersion, int pNewVersion)
	{
		return false;
	}
	
	@Override
	protected boolean debugEnabled()
	{
		return false;
	}
}
