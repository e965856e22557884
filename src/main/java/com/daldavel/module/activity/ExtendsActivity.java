/*
 * Forwards each Android lifecycle callback of a Corona activity to static hooks on C2SModule,
 * logging every call. The constructor hands the module a weak reference, so the module can reach
 * the activity without keeping it alive. Start-up callbacks run the base class first, then the
 * module; teardown callbacks and results reach the module first.
 */
package com.daldavel.module.activity;

import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.daldavel.module.C2SModule;

import java.lang.ref.WeakReference;

public class ExtendsActivity extends CoronaActivity
{
    private static final String TAG = "ExtendsActivity";

    private static final void log( String str )
    {
        Log.i( TAG, str );
    }

    public ExtendsActivity( )
    {
        log( "Run ExtendsActivity()" );
        // Written once per instance, so a recreated activity replaces the earlier reference.
        C2SModule.weakActivity = new WeakReference<>( this );
    }

    @Override
    protected void onResume( )
    {
        log( "Run onResume()" );

        super.onResume( );
        C2SModule.onResume( );
    }

    @Override
    protected void onPause( )
    {
        log( "Run onPause()" );

        // The module pauses while the base activity is still in its resumed state.
        C2SModule.onPause( );
        super.onPause( );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        log( "Run onActivityResult()" );

        // The module sees the result before the base class handles it.
        C2SModule.onActivityResult( requestCode, resultCode, data );
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onStart( )
    {
        log( "Run onStart()" );

        super.onStart( );
        C2SModule.onStart( );
    }

    @Override
    protected void onStop( )
    {
        log( "Run onStop()" );

        C2SModule.onStop( );
        super.onStop( );
    }

    @Override
    protected void onRestart( )
    {
        log( "Run onRestart()" );

        super.onRestart( );
        C2SModule.onRestart( );
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        log( "Run onWindowFocusChanged()" );

        super.onWindowFocusChanged( hasFocus );
        C2SModule.onWindowFocusChanged( hasFocus );
    }

    @Override
    protected void onNewIntent( Intent intent )
    {
        log( "Run onNewIntent()" );

        super.onNewIntent( intent );
        C2SModule.onNewIntent( intent );
    }

    @Override
    protected void onDestroy( )
    {
        log( "Run onDestroy()" );

        // Module cleanup runs while the activity is still intact, before the base class destroys
        // it.
        C2SModule.onDestroy( );
        super.onDestroy( );
    }
}
