/*
 * Keeps a pool of up to 100 short-lived effects, either flying pieces or floating score numbers,
 * in parallel arrays indexed by slot. newVisual claims the first free slot and sets its start
 * position and velocity by type. Each run() call is one animation tick: it ages every slot, frees
 * expired ones and moves the live ones. paint draws the live slots through Play. nof counts live
 * slots so both loops can stop once they have visited that many.
 */
package com.TorraZo.game_sms_HT;

import android.graphics.Canvas;
import android.util.Log;

import java.util.Random;

public class Visual {
	public int nof; 
	/**
	 * Eight directions by index: 0 up-left, 1 up, 2 up-right, 3 right, 4 down-right, 5 down, 6
	 * down-left, 7 left (unset entries stay 0).
	 */
	int []xdir=new int[8];
	int []ydir=new int[8];
	
	/*以下整型数组存在着的每一个对象的各项参数*/
	int []ixpix, iypix, idxpix, idypix, itype, itimer, ikilltimer;
	/**
	 * True for live slots; all the per-object arrays share the same slot index.
	 */
	boolean []slotInUse;
	
	Random random;
	
	int gamex; //the visual works relative to the top-left of the game board

    int gamey; //由此确定游戏区的范围

    int gamewi;

    int gamehe;
  
    Play cPlay;
    
	//游戏开始时的初始化
	public Visual(int x, int y, int w, int h, Play play, Random rand)
	{
		ixpix = new int[100];
		iypix = new int[100];
		idxpix = new int[100];
		idypix = new int[100];
		itype = new int[100];
		itimer = new int[100];
		ikilltimer = new int[100];
		slotInUse = new boolean[100];
		xdir[0]=-1; xdir[2]=1; xdir[3]=1; xdir[4]=1; xdir[6]=-1; xdir[7]=-1;
		ydir[0]=-1; ydir[1]=-1; ydir[2]=-1; ydir[4]=1; ydir[5]=1; ydir[6]=1;
		gamex=x; gamey=y; gamewi=w; gamehe=h;
		cPlay=play; random=rand;
	}

	//删除某一个给出地址的元素
	private void delete(int slot)
    {
        // Only a live slot decrements nof, so nof stays equal to the live count even if a slot is
        // deleted twice.
        if(slotInUse[slot])
        {
            slotInUse[slot]=false;
            nof--;
        }
    }
	
	//产生一个新的物件
	public void newVisual(int x, int y, int type)
    {
        // Types 5 to 999 fold to 3 or 4 by their lowest bit, e.g. 7 becomes 3+1=4 and 6 becomes 3.
        if(type>4 && type<1000)
        {
            type=3+(type&1);
        }
        // Takes the first free slot; when all 100 are live the request is silently dropped.
        for(int i=0;i<100;i++)
            if(!slotInUse[i])
            {
                // Lifetime in run() ticks; the slot is freed after 200 ticks even if still on
                // screen.
                ikilltimer[i]=200;
                slotInUse[i]=true;
                ixpix[i]=x;
                // y is flipped against gamey, e.g. y=10 with gamey=500 stores 490.
                iypix[i]=gamey-y;
                itype[i]=type;
                if(type>=1000)  //分数  
                {
                    // Values 1000 and up are score numbers and start rising 5 pixels per tick.
                    idypix[i]=-5;
                }
                else
                {
                  switch(type)
                  {
                    case 0: //各种消块被消后产生的不同方向的运动
                        idxpix[i]=0;
                        // Because of precedence this is (-|r|)%12, a start speed from -11 to 0.
                        idypix[i]=-Math.abs(random.nextInt())%12;
                    break;

                    case 1:
                    {
                        int n=Math.abs(random.nextInt())%8;
                        idxpix[i]=xdir[n]*4;
                        idypix[i]=ydir[n]*4;
                    }
                    break;

                    case 2:
                        // A horizontal speed from -4 to 4 and an upward speed of -4, -8 or -12.
                        idxpix[i]=random.nextInt()%5;
                        idypix[i]=-(Math.abs(random.nextInt())%3 + 1)*4;
                    break;

                    case 3:
                        idxpix[i]=0;
                        idypix[i]=-Math.abs(random.nextInt())%12;
                    break;

                    case 4:
                    {
                        int n=Math.abs(random.nextInt())%8;
                        idxpix[i]=xdir[n]*4;
                        idypix[i]=ydir[n]*4;
                    }
                    break;

                    case 5:
                        idxpix[i]=random.nextInt()%5;
                        idypix[i]=-(Math.abs(random.nextInt())%3 + 1)*4;
                    break;

                    case 6:
                        idxpix[i]=0;
                        idypix[i]=-Math.abs(random.nextInt())%12;
                    break;

                    case 7:
                     {
                        int n=Math.abs(random.nextInt())%8;
                        idxpix[i]=xdir[n]*4;
                        idypix[i]=ydir[n]*4;
                    }
                    break;

                    default:
                    break;
                  }
                  // All speeds are doubled, e.g. direction 2 becomes (8, -8).
                  idxpix[i]*=2;
                  idypix[i]*=2;
                }
                  nof++;
                  break;
              }
    }


    public void paint(Canvas g)
    {
        int i,j;
        // j counts live slots still to draw, so the scan ends at the last one.
        for(i=0,j=nof;i<100;i++)
            if(slotInUse[i])
            {
                if(itype[i]>=1000)
                {
                    // Draws value type-1000, e.g. 1050 shows 50, at ixpix without the gamex offset
                    // used for pieces.
                    cPlay.draw_score_number(g,ixpix[i],iypix[i],itype[i]-1000);
                    Log.v("dev", ":"+(itype[i]-1000));
                }
                else switch(itype[i])
                {
                    case 0:
                        cPlay.draw_vis_item(g,0,gamex+ixpix[i],iypix[i]);
                    break;
                    case 1:
                        cPlay.draw_vis_item(g,1,gamex+ixpix[i],iypix[i]);
                    break;
                    case 2:
                        cPlay.draw_vis_item(g,2,gamex+ixpix[i],iypix[i]);
                    break;
                    case 3:
                        cPlay.draw_vis_item(g,3,gamex+ixpix[i],iypix[i]);
                    break;
                    case 4:
                        cPlay.draw_vis_item(g,4,gamex+ixpix[i],iypix[i]);
                    break;
                    case 5:
                        cPlay.draw_vis_item(g,5,gamex+ixpix[i],iypix[i]);
                    break;
                    case 6:
                        cPlay.draw_vis_item(g,6,gamex+ixpix[i],iypix[i]);
                    break;
                    case 7:
                        cPlay.draw_vis_item(g,7,gamex+ixpix[i],iypix[i]);
                    break;
                }

                j--;
                if(j==0)
                    return;
            }
    }

    public void reset()
    {
        // Only frees the slots; stale positions and timers are overwritten by the next newVisual.
        for(int i=0;i<100;i++)
            slotInUse[i]=false;
        nof=0;
    }

    //实现本类中的伪动画效果
    private void run(int slot)
    {
        if(itype[slot]>=1000)
        {	
            // Speed grows by 1 per tick up to 5: starting at -5 it rises 5, 4, 3 … then falls at 5
            // per tick until it is 30 pixels below the screen.
            iypix[slot]=iypix[slot]+idypix[slot];
            if(++idypix[slot]>5)
                idypix[slot]=5;
            if(iypix[slot]>cPlay.SCREENHEIGHT+30)
                delete(slot);
        }
        else switch(itype[slot])
        {

            case 0:
            case 3:
                // Gravity with a third of the speed; integer division truncates toward zero, e.g.
                // -11/3 moves -3.
                iypix[slot]=iypix[slot]+idypix[slot]/3;
                idypix[slot]++;
                if(iypix[slot]>cPlay.SCREENHEIGHT+30)
                delete(slot);
            break;

            case 1:
            case 4:
            case 6:
                // Straight-line flight, freed once 30 pixels beyond any screen edge.
                ixpix[slot]=ixpix[slot]+idxpix[slot];
                iypix[slot]=iypix[slot]+idypix[slot];
                if(ixpix[slot]<-30 || ixpix[slot]>cPlay.SCREENWIDTH+30 || iypix[slot]<-30 || iypix[slot]>cPlay.SCREENHEIGHT+30)
                delete(slot);
            break;

            case 2:
            case 5:
            case 7:
                ixpix[slot]=ixpix[slot]+idxpix[slot];
                // Quarter-speed arc with gravity; there is no top-edge test, so the piece can rise
                // off screen and fall back.
                iypix[slot]=iypix[slot]+idypix[slot]/4;
                idypix[slot]++;
                if(ixpix[slot]<-30 || ixpix[slot]>cPlay.SCREENWIDTH+30 || iypix[slot]>cPlay.SCREENHEIGHT+30)
                delete(slot);
            break;
         }
     }

     //调度进行运动
    public void run()
    {
        int i=0;
        for(int j=nof;i<100;i++){
            // The timer is decremented for free slots too; a slot is freed when its timer reaches
            // exactly 0.
            --ikilltimer[i];

            if(ikilltimer[i]==0)
                delete(i);
            else
            if(slotInUse[i]){
                run(i);
                // Returning after the last live slot means slots beyond it are not aged on this
                // tick.
                j--;
                if(j==0)
                    return;
            }
        }
    }

}
