/*
 * Runs a rotating background slideshow with tip text inside a given layout. Prepare stores the
 * context and window, loads the tip strings and the download address once through Ginit, and adds
 * a scaled background view, hidden left and right arrows and hidden indicator points. It then
 * starts a thread that downloads a fresh background list. Start sets bStarted and begins a
 * self-reposting 4-second loop in StartUpdateTips that switches background or shows the next tip.
 * Background index, shown list and tip index are static and shared by all instances, while
 * singleton holds the last prepared one. Prepare must run before Start, since the loop posts
 * through the handler Prepare creates.
 */
package com.pelredor.lib;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvinex.tencold.google.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class STinyGame
{
	/**
	 * Set by Prepare to the last prepared instance; StartUpdateTips and the download thread check
	 * it before using the handler.
	 */
	public static STinyGame singleton=null;

	// ------------------------------------------------------------------------------
	// 常量定义
	// ------------------------------------------------------------------------------
	public static int SAT_TINYGAME_SOUND_HEART_EXPLODE_SOUND		=0;
	/**
	 * Upper bound on funword entries Ginit reads; reading stops earlier at the first missing or
	 * empty entry.
	 */
	public static int SAT_MAX_TIPIS_CNT							=64;
	/**
	 * Message code the download thread sends to hMainHandler so that refreshBack runs on the
	 * handler's thread.
	 */
	public static final int SAT_REFRESH_BACK_MSG						=1009;
	
	// 所有成员变量
	Context usingCtx;
	Window usingWin;
	TextView usingTipsView;
	
	/**
	 * True between Start and Stop; when false the tip loop ends and the download thread sends no
	 * refresh message.
	 */
	boolean bStarted					=false;
	ImageView left;
	ImageView right;
	ImageView backView;
	/**
	 * backImages and backPoints hold one decoded image and one indicator view per entry of
	 * curBackShown, in the same order; refreshBack rebuilds both together.
	 */
	Drawable backImages[];
	ImageView backPoints[];
	
	/**
	 * Static, so Ginit loads tips and the download address once per process rather than once per
	 * Prepare.
	 */
	static boolean strinited=false;
	static int STR_TINY_GAME_SAY_NUM=8;
	static String szOrderDownloadURL="";
	static ArrayList<String> szResString=new ArrayList<String>();
	static int curBackIdx=0;
	/**
	 * Background sequence numbers (Integer) that may be shown; Ginit resets it to the single entry
	 * 0, and refreshBack replaces it with numbers from updatetips.ini whose image files exist.
	 */
	static ArrayList curBackShown=new ArrayList();
	
	RelativeLayout gameLayout;
	/**
	 * Extra factor for the arrow buttons on top of the background's fit scale, so at 0.5 they draw
	 * at half the background's scale.
	 */
	public float fPageScale=0.5f;
	/**
	 * Gap between indicator points, measured in point widths; see refreshBack for the placement
	 * arithmetic.
	 */
	static float pointsOffset=1.0f;
	
	static int curTipsIdx=0;
	
	/**
	 * fScale, nMainX and nMainY hold the fit scale and top-left offset of the centred background;
	 * Prepare computes them and uses them to place the arrows.
	 */
	public float fScale=1.0f;
	public int nMainX=0;
	public int nMainY=0;
	public int SAT_DEFAULT_WAITTIME=1000;
	public int SAT_MAX_WAITTIME=60*60*1000;
	public float fMainRate=1.0f;
	Handler hMainHandler;
	int[] nSoundIds;
	/**
	 * Time of the last background switch in ms; StartUpdateTips compares it with a 5000 ms
	 * threshold.
	 */
	public long lastRefBackTime=0;
	
	// ------------------------------------------------------------------------------
	// 创建资源文件路径
	// ------------------------------------------------------------------------------
	String transBackPath(int nSeq)
	{
		// Maps a zero-based sequence number to a one-based file name, so 0 gives
		// resbase/back/1.jpg under the data path.
		return SUtility.getDataPath()+File.separator+"resbase"+File.separator+"back"+File.separator+String.format("%d.jpg",nSeq+1);
	}
	/**
	 * Rebuilds the background list from updatetips.ini, recreates one point and one decoded image
	 * per entry, picks a random current entry and shows it. The two try blocks are separate, so a
	 * parse failure still leaves the old list to be redrawn.
	 */
	public void refreshBack()
	{
		try
		{
			// Without a data path no file can be found, so the whole refresh, redrawing included,
			// is skipped.
			if (SUtility.getDataPath()==null || SUtility.getDataPath().length()==0) return;
			
			// 分析随机背景图内容
			String szUpdateTips=SUtility.getDataPath()+File.separator+"updatetips.ini";
			SIniReader iniFile;
			String szBackSequence;
			
			iniFile=new SIniReader(szUpdateTips,SSDK.Language);
			szBackSequence=iniFile.getValue("back","seq");
			
			if (szBackSequence!=null && szBackSequence.length()!=0)
			{
				// The seq value is split on '|'; for example "0|2|5" gives 0, 2 and 5, which map
				// to 1.jpg, 3.jpg and 6.jpg.
				String[] szBackSep=szBackSequence.split("\\|");
				
				if (szBackSep.length>0)
				{
					// 判断文件是否存在
					int nIdx;
					int nSeqSub;
					ArrayList seqList;
					
					seqList=new ArrayList();
					
					for (nIdx=0;nIdx<szBackSep.length;nIdx++)
					{
						// A non-numeric entry throws here and aborts parsing, leaving curBackShown
						// unchanged.
						nSeqSub=Integer.parseInt(szBackSep[nIdx]);
						
						if (nSeqSub<0) continue;
						
						String szImagePath=transBackPath(nSeqSub);
						
						if (new File(szImagePath).exists())
						{
							seqList.add(nSeqSub);
						}
						else
						{
							continue;
						}
					}
					
					// Assigned only after the whole list parses. If no listed file exists the list
					// is empty, backImages then stays null, and refreshCurShown draws nothing.
					curBackShown=seqList;
				}
			}
		}
		catch(IOException e){
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// 重新创建刷新点
			if (gameLayout!=null)
			{
				// Old points come off the layout before the arrays are replaced, otherwise stale
				// views would stay attached.
				if (backPoints!=null)
				{
					for (int nIdx=0;nIdx<backPoints.length;nIdx++)
					{
						gameLayout.removeView(backPoints[nIdx]);
					}
					
					backPoints=null;
				}
				
				if (backImages!=null)
				{
					backImages=null;
				}

				int nTotalPoints=curBackShown.size();
				
				if (nTotalPoints>0)
				{
					backPoints=new ImageView[nTotalPoints];
					backImages=new Drawable[nTotalPoints];
				}
				
				for (int nIdx=0;nIdx<nTotalPoints;nIdx++)
				{
					backPoints[nIdx]=new ImageView(usingCtx);
					backPoints[nIdx].setImageResource(R.drawable.point_bk);
					gameLayout.addView(backPoints[nIdx]);
					int nPointWidth=backPoints[nIdx].getDrawable().getIntrinsicWidth();
					int nPointHight=backPoints[nIdx].getDrawable().getIntrinsicHeight();
					
					// Row width is n points plus (n-1) gaps of pointsOffset widths. With 3 points
					// 10 px wide and offset 1.0 that is 30+20=50 px, and halving the spare width
					// centres the row.
					int nTotalWidth=nTotalPoints*nPointWidth;
					nTotalWidth+=(int)(((float)(nTotalPoints-1)*(float)nPointWidth)*pointsOffset);
					
					int nTotalWidthStand=gameLayout.getMeasuredWidth();
					int nTotalHightStand=gameLayout.getMeasuredHeight();
					
					int nDrawX=0;
					int nDrawY=0;
					
					nDrawX=(nTotalWidthStand-nTotalWidth)/2;
					
					// Each point shifts by (int)(pointsOffset+1) point widths per index, so with
					// offset 1.0 and width 10 the points start at +0, +20 and +40.
					nDrawX+=(int)(pointsOffset+1)*nIdx*nPointWidth;
					// Points rest on the bottom edge of the measured layout.
					nDrawY=nTotalHightStand-nPointHight;
					
					SUtility.moveView(backPoints[nIdx],nDrawX, nDrawY);
					// Points stay hidden; refreshCurShown also keeps them INVISIBLE while it swaps
					// the highlight image.
					backPoints[nIdx].setVisibility(ImageView.INVISIBLE);
					
					// 创建图片
					int nImageIdx=(Integer)curBackShown.get(nIdx);
					String backgroundPath=transBackPath(nImageIdx);
					// If the file cannot be opened the entry is null, and refreshCurShown then
					// keeps whatever backView already shows.
					backImages[nIdx]=getLoacalBitmap(backgroundPath);
				}
				
				if (left!=null)
				{
					left.setVisibility(ImageView.INVISIBLE);
				}
				
				if (right!=null)
				{
					right.setVisibility(ImageView.INVISIBLE);
				}
			}
			
			// 重新随机一个背景
			int nTotalBacks=curBackShown.size();
			
			if (nTotalBacks>0)
			{
				Random rand=new Random();
				// Random starting entry among those shown, for example 0 to 2 for three entries.
				curBackIdx=rand.nextInt(nTotalBacks)%nTotalBacks;
				Log.d("DBM",String.format("CurBack:%d\n",curBackIdx));
			}
			
			// 刷新当前选择的主背景
			refreshCurShown();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows backImages[curBackIdx], gives the matching point the point drawable and gives every
	 * other point point_bk. Does nothing until refreshBack has built backImages.
	 */
	public void refreshCurShown()
	{
		if (backView!=null && backImages!=null)
		{
			// 限定当前背景值
			if (curBackIdx>=curBackShown.size()) curBackIdx=0;
			
			Drawable backgroundImage=backImages[curBackIdx];
			
			if (backgroundImage!=null)
			{
				backView.setImageDrawable(backgroundImage);
			}
			
			// 刷新Points
			for (int nIdx=0;nIdx<backPoints.length;nIdx++)
			{
				if (nIdx!=curBackIdx)
				{
					backPoints[nIdx].setImageResource(R.drawable.point_bk);
				}
				else
				{
					backPoints[nIdx].setImageResource(R.drawable.point);
				}
				
				backPoints[nIdx].setVisibility(ImageView.INVISIBLE);
			}
		}
	}
	
	public void IncTimes()
	{
	}
	
	public void ClearTimes()
	{
	}
	
	// -----------------------------------------------------------------------
	// 播放声音
	// -----------------------------------------------------------------------
	public void PlaySound(int nSoundType)
	{
	}
	
	// -----------------------------------------------------------------------
	// 全局初始化
	// -----------------------------------------------------------------------	
	public void Ginit()
	{
		// Marked done before loading, so later Prepare calls do not retry after a failure.
		strinited=true;

		try
		{
			SIniReader launcherIni=new SIniReader(SUtility.getDataPath()+File.separator+"resbase"+File.separator+"launchersettings.ini",SSDK.Language);
			
			// The parsed count is not kept, but a value that is not a number throws and skips
			// everything below, including the URL and the reset of curBackShown.
			Integer.parseInt(launcherIni.getValue("text","funwordcount"));
			
			// Reads funword0, funword1 and so on in order.
			for (int nIdx=0;nIdx<SAT_MAX_TIPIS_CNT;nIdx++)
			{
				String szText=launcherIni.getValue("text",String.format("funword%d",nIdx));
				
				if (szText==null || !(szText.length()!=0)) break;
				szResString.add(szText);
			}
			
			// 分析命令的下载路径
			SIniReader launcherCfg;
			String szCfg;
			
			szCfg=SUtility.getDataPath()+File.separator+"launcher.cfg";
			launcherCfg=new SIniReader(szCfg,SSDK.Language);
			szOrderDownloadURL=launcherCfg.getValue("Cfg","UpdateTips");
			
			curBackShown.clear();
			// Only background 0 (1.jpg) is listed until refreshBack reads a sequence.
			curBackShown.add(0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	// -----------------------------------------------------------------------
	// 显示下一条提示
	// -----------------------------------------------------------------------
	public void NextTipis(boolean bForce)
	{
		try
		{
			int nTotal=szResString.size();
			
			// With no tips there is nothing to show, and the modulo below would divide by zero.
			if (nTotal==0) return;
			
			String szText=szResString.get(curTipsIdx);
			
			if (szText!=null)
			{
				SUtility.ImpUpdateDetailText(szText, 1000, bForce);
			}
			
			curTipsIdx=(curTipsIdx+1)%nTotal;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	// -----------------------------------------------------------------------
	// 刷新
	// -----------------------------------------------------------------------
	public void StartUpdateTips()
	{
		try
		{
			// Stop ends the loop here, because the next posted tick returns without reposting.
			if (!bStarted || singleton==null) return;
			
			if (lastRefBackTime+5000<System.currentTimeMillis())
			{
				nextBack();
				lastRefBackTime=System.currentTimeMillis();
			}
			else
			{
				NextTipis(false);
			}
			
			hMainHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					StartUpdateTips();
				}
			},4000);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
	}
	
	// ---------------------------------------------------------------------------
	// 换到下一张背景
	// ---------------------------------------------------------------------------
	public void nextBack()
	{
		if (curBackShown==null) return;
		
		int nTotalBacks=curBackShown.size();
		
		// With 3 entries index 2 wraps to 0; with an empty list the index becomes 0.
		if (curBackIdx<(curBackShown.size()-1))
		{
			curBackIdx++;
		}
		else
		{
			curBackIdx=0;
		}
		
		refreshCurShown();
		NextTipis(true);
	}
	// -----------------------------------------------------------------------
	// 准备
	// -----------------------------------------------------------------------
	public void Prepare(Context ctx,Window win,RelativeLayout showLY,final TextView tipsView)
	{
		singleton=this;
		
		usingCtx=ctx;
		usingWin=win;
		usingTipsView=tipsView;
		
		// 事件处理
		hMainHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case SAT_REFRESH_BACK_MSG:
					{
						try
						{
							refreshBack();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						catch(Error e)
						{
							e.printStackTrace();
						}
					}
					break;
					default:
						super.handleMessage(msg);
					break;
				}
			}
		};
		
		if (!strinited)
		{
			Ginit();
		}
		
		int nTotalWidth=0;
		int nImageWidth;
		int nImageHight;
		int nTotalHight;
		int nScaledWidth;
		int nScaledHight;
		int nMainHight=0;
		
		fScale=1.0f;
		nMainX=0;
		nMainY=0;
		
		Drawable backgroundImage;
		
		// 加入必要的事件点
		win.getDecorView().setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					// 换下一张背景
					nextBack();
					
					return true;
				}
				
				return false;
			}

		});
		
		// 处理背景
		RelativeLayout Layout=showLY;
		
		if (Layout!=null)
		{
			// 量尺
			Layout.measure(0, 0);
			
			// 记录
			gameLayout=Layout;
			
			try
			{
				// 创建背景按钮
				String backgroundPath=transBackPath(0);
				backgroundImage=getLoacalBitmap(backgroundPath);
				
				if (backgroundImage!=null)
				{
					backView=new ImageView(ctx);
					backView.setImageDrawable(backgroundImage);
					Layout.addView(backView);
					
					nTotalWidth=Layout.getMeasuredWidth();
					nTotalHight=Layout.getMeasuredHeight();
							
					nImageWidth=backView.getDrawable().getIntrinsicWidth();
					nImageHight=backView.getDrawable().getIntrinsicHeight();
					
					// The smaller ratio wins so the whole image fits: a 1000x720 layout and a
					// 1920x1080 image give fW 0.52, fH 0.67 and fScale 0.52.
					float fH=(float)nTotalHight/(float)nImageHight;
					float fW=(float)nTotalWidth/(float)nImageWidth;
					
					// 定义缩放
					if (fH<fW)
					{
						fScale=fH;
					}
					else
					{
						fScale=fW;
					}			
					
					Log.d("SOGCJ",String.format("TotalWidth:%d TotalHight:%d nImageWidth:%d nImageHight:%d fW: %f fH:%f",nTotalWidth,nTotalHight,nImageWidth,nImageHight,fW,fH));
					
					nScaledWidth=(int)((float)nImageWidth*fScale);
					nScaledHight=(int)((float)nImageHight*fScale);
					
					backView.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix pMatrix=new Matrix();
					pMatrix.setScale(fScale, fScale);
					backView.setImageMatrix(pMatrix);
					
					// 居中显示
					int nX=(nTotalWidth-nScaledWidth)/2;
					int nY=(nTotalHight-nScaledHight)/2;
					
					// 保存缩放后的X和Y
					nMainX=nX;
					nMainY=nY;
					nMainHight=nScaledHight;
					backView.setMinimumWidth(nScaledWidth);
					backView.setMinimumHeight(nScaledHight);
					SUtility.moveView(backView, nX, nY);
					
					Log.d("SOGCJ",String.format("nMainX:%d nMainY:%d",nMainX,nMainY));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Error e)
			{
				e.printStackTrace();
			}
		}
					
		// 处理左右方向键
		try
		{
			ImageView leftBtn=new ImageView(ctx);
			leftBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.left));
			Layout.addView(leftBtn);
			leftBtn.setVisibility(ImageView.INVISIBLE);
			left=leftBtn;
			
			// 定义左按钮
			nImageWidth=leftBtn.getDrawable().getIntrinsicWidth();
			nImageHight=leftBtn.getDrawable().getIntrinsicHeight();
			
			// 此句不使用原有Scale,使用换后的SCALE
			float fLocalScale=fScale;
			// Arrows use fScale*fPageScale, for example 0.52*0.5=0.26.
			fLocalScale=fLocalScale*fPageScale;
			
			nScaledWidth=(int)((float)nImageWidth*fLocalScale);
			nScaledHight=(int)((float)nImageHight*fLocalScale);
			
			leftBtn.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix pMatrix=new Matrix();
			pMatrix.setScale(fLocalScale, fLocalScale);
			leftBtn.setImageMatrix(pMatrix);
			leftBtn.setMinimumWidth(nScaledWidth);
			leftBtn.setMinimumHeight(nScaledHight);
			// Left arrow sits at x 0, vertically centred on the scaled background through nMainY
			// and nMainHight.
			SUtility.moveView(leftBtn, 0, nMainY+(nMainHight-nScaledHight)/2);
			
			leftBtn.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v,MotionEvent event)
				{
					if (event.getAction()==MotionEvent.ACTION_DOWN)
					{
						// 换上一张背景
						int nTotalBacks=curBackShown.size();
						
						// Steps back cyclically, so from 0 it goes to the last entry; it redraws
						// but shows no tip.
						if (curBackIdx>0)
						{
							curBackIdx--;
						}
						else
						{
							curBackIdx=nTotalBacks-1;
						}
						
						refreshCurShown();
						
						return true;
					}
					
					return false;
				}

			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		
		// 处理左右方向键
		try
		{
			ImageView rightBtn=new ImageView(ctx);
			rightBtn.setImageDrawable(ctx.getResources().getDrawable(R.drawable.right));
			
			Layout.addView(rightBtn);
			rightBtn.setVisibility(ImageView.INVISIBLE);
			right=rightBtn;
			
			// 定义右按钮
			nImageWidth=rightBtn.getDrawable().getIntrinsicWidth();
			nImageHight=rightBtn.getDrawable().getIntrinsicHeight();
			
			// 此句不使用原有Scale,使用换后的SCALE
			float fLocalScale=fScale;
			fLocalScale=fLocalScale*fPageScale;
			
			nScaledWidth=(int)((float)nImageWidth*fLocalScale);
			nScaledHight=(int)((float)nImageHight*fLocalScale);
			
			rightBtn.setScaleType(ImageView.ScaleType.MATRIX);
			Matrix pMatrix=new Matrix();
			pMatrix.setScale(fLocalScale, fLocalScale);
			rightBtn.setImageMatrix(pMatrix);
			rightBtn.setMinimumWidth(nScaledWidth);
			rightBtn.setMinimumHeight(nScaledHight);
			// The right arrow's right edge meets the layout's measured width.
			SUtility.moveView(rightBtn, nTotalWidth-nScaledWidth, nMainY+(nMainHight-nScaledHight)/2);
			
			rightBtn.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v,MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_DOWN)
					{	
						// 换下一张背景
						int nTotalBacks=curBackShown.size();
						
						// Steps forward cyclically like nextBack, but shows no tip.
						if (curBackIdx<(curBackShown.size()-1))
						{
							curBackIdx++;
						}
						else
						{
							curBackIdx=0;
						}
						
						refreshCurShown();
						
						return true;
					}
					
					return false;
				}

			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Error e)
		{
			e.printStackTrace();
		}
		
		// 初始化BACK
		refreshBack();
		
		Log.d("SOGCJ",String.format("TinyGame inited\n"));
		
		// 后台线程下载更新提示
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// 下载到基础
					String tDownloadPath=SUtility.getDataPath()+File.separator+"updatetips.ini.bk";
					
					// 先删除目标文件
					File f=new File(tDownloadPath);
					// Deleted first so that a temp file from an earlier run cannot pass
					// validation.
					f.delete();
					
					// 下载到临时
				
						if (SUtility.httpDownload(f,szOrderDownloadURL))
						{
							
							// 测试有效性
							SIniReader testTmp;
							String szMsg;
							
							testTmp=new SIniReader(tDownloadPath,SSDK.Language);
							szMsg=testTmp.getValue("back","seq");
							
							if (szMsg!=null && szMsg.length()!=0)
							{
								// 如果有效，拷贝
								String szReal;
								
								// 拷贝真实
								szReal=SUtility.getDataPath()+File.separator+"updatetips.ini";
								SUtility.safeCopyFile(tDownloadPath, szReal);
								
								if (singleton!=null && singleton.bStarted)
								{
									Message msg=new Message();
									msg.what=SAT_REFRESH_BACK_MSG;
									singleton.hMainHandler.sendMessage(msg);
								}
							}
						}
					}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	// -----------------------------------------------------------------------
	// 加工Bitmap 准备
	// -----------------------------------------------------------------------
	public BitmapDrawable getLoacalBitmap(String url) {
		BitmapDrawable draw=null;
		
		try
		{
			 FileInputStream fis = new FileInputStream(url);
			 draw=new BitmapDrawable(usingCtx.getResources(),BitmapFactory.decodeStream(fis));
			 fis.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return draw;
	}

	public void Start()
	{
		bStarted=true;
		int nTipsIdx;
		
		int nTotalStrings=szResString.size();
		
		// Random starting tip from 0 to n-1; with no tips it is 0 and NextTipis returns early.
		nTipsIdx=(int)(Math.random()*(float)nTotalStrings); 
		
		curTipsIdx=nTipsIdx;
		
		// Resetting the time here means the first tick shows a tip instead of switching
		// background.
		lastRefBackTime=System.currentTimeMillis();
		
		// 马上开启提示
		StartUpdateTips();
	}
	
	public void Stop()
	{
		// Only clears the flag; the loop stops at its next tick.
		bStarted=false;
	}
}
