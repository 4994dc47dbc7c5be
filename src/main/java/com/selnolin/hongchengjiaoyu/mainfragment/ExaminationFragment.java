/*
 * Hosts a two-tab exam information screen, where a RadioGroup of two buttons picks which of two
 * child fragments fills the examination_container frame. Checking a button recolors both labels
 * and calls changeFragment. That method hides the fragment shown last and then either shows the
 * chosen one or, on its first use, adds it. The child fragments are built once per view creation
 * in initFragments, and onViewCreated checks the first button so the first tab appears.
 */
package com.selnolin.hongchengjiaoyu.mainfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnolin.hongchengjiaoyu.R;
import com.selnolin.hongchengjiaoyu.views.MainActivity;

import java.util.ArrayList;
import java.util.List;

/********* 考试资讯主页************/
public class ExaminationFragment extends Fragment implements RadioGroup.OnCheckedChangeListener
{
	Button           btn_back;
	RadioGroup tab_menu;
	RadioButton rb_freedata, rb_message;
	FrameLayout container;
	MainActivity.MyOnTouchListener myOnTouchListener;
	/**
	 * Null until the first tab switch, so the first changeFragment call has nothing to hide.
	 */
	private Fragment lastFragment;// 上一个切换到的Fragment

	// Fragment切换集合
	private List<Fragment> fragments;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// With no parent given, the layout root's own layout parameters are dropped, and the
		// fragment manager attaches the returned view.
		View view = inflater.inflate( R.layout.fragment_examination, null );
		
		initView( view );
		
		return view;
	}
	
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );
		// This must run before the check below, because checking fires onCheckedChanged, which
		// indexes into fragments and would hit a null list otherwise.
		initFragments();
		rb_freedata.setChecked(true);
	}
	
	private void initView( View view )
	{
		btn_back = ( Button ) view.findViewById( R.id.btn_back );
		btn_back.setVisibility( View.GONE );
		
		tab_menu = ( RadioGroup ) view.findViewById( R.id.tab_menu );
		rb_freedata = ( RadioButton ) view.findViewById( R.id.rb_freedata );
		rb_message = ( RadioButton ) view.findViewById( R.id.rb_message );
		
		container = ( FrameLayout ) view.findViewById( R.id.examination_container );
		
		( ( TextView ) view.findViewById( R.id.tv_title ) ).setVisibility( View.VISIBLE );
		( ( TextView ) view.findViewById( R.id.tv_title ) ).setText( "考试资讯" );
		
		tab_menu.setOnCheckedChangeListener( this );
		// Gives the first tab its highlight color before any check event arrives; onCheckedChanged
		// later sets both colors from resources.
		rb_freedata.setTextColor( 0xff0000ff );
	}
	
	private void initFragments()
	{
		fragments = new ArrayList<Fragment>();
		// Index 0 is the free-data tab and index 1 the message tab, matching the indices that
		// onCheckedChanged passes to changeFragment.
		fragments.add( FreeDataFragment.instantiate( getActivity(), FreeDataFragment.class.getName() ) );
		fragments.add( MessageCenterFragment.instantiate( getActivity(), MessageCenterFragment.class.getName() ) );
	}
	
	@Override
	public void onCheckedChanged( RadioGroup group, int checkedId )
	{
		switch ( checkedId )
		{
			case R.id.rb_freedata:
				rb_freedata.setTextColor( getResources().getColor( R.color.Font_Bl ) );
				rb_message.setTextColor( getResources().getColor( R.color.Font_2 ) );
				
				changeFragment( 0 );
				break;
			case R.id.rb_message:
				rb_freedata.setTextColor( getResources().getColor( R.color.Font_2 ) );
				rb_message.setTextColor( getResources().getColor( R.color.Font_Bl ) );
				
				changeFragment( 1 );
				break;
		}
	}
	
	private void changeFragment( int index )
	{
		// Uses the activity's fragment manager, so both children are added to the activity while
		// their views live in this fragment's container.
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		if ( lastFragment != null )
		{
			transaction.hide( lastFragment );
		}
		
		Fragment fragment = fragments.get( index );
		// Switching back to a tab reuses the instance already added, keeping its view and loaded
		// list instead of creating them again.
		if ( fragment.isAdded() )
			transaction.show( fragment );
		else
			transaction.add( R.id.examination_container , fragment );
		
		transaction.commit();
		
		lastFragment = fragment;
	}
	
}
