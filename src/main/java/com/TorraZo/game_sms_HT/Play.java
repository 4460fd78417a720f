/*
 * Runs one level of a falling-tile match game on a 7 by 9 grid and draws it on an Android Canvas.
 * Tiles live in parallel slot arrays: iTile holds the type, or -1 for a free slot, and iTilex and
 * iTiley hold pixel positions. The bMap occupancy grid and the iMap type grid mirror those slots
 * cell by cell. run moves the thrower's column, throws tiles in at the top row, steps falling
 * tiles down and clears groups through checkExplosion. paint draws the board, the level intro and
 * outro reveals and the result banners. A level ends through bStopLevel, then the outro in paint,
 * then bNextLevel, which run acts on.
 */
package com.TorraZo.game_sms_HT;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.Random;

public class Play {
	//測試用開關，正式用要改為false
    public static final boolean cheat=false;	
	
	/**
	 * Static, so every Play instance shares it. This flag and bTripleSpeed each add one extra pass
	 * of visuals and tiles per run, and one extra reveal step per paint.
	 */
	public static boolean bDoubleSpeed = true;
	boolean bTripleSpeed;
	/**
	 * Scratch flags indexed by tile type, rebuilt by Win and getNextTile to mark which types are
	 * on the board. Types used here run from 0 to 11.
	 */
	boolean[] bTileDispo;
	boolean bPause;
	boolean draw;
	boolean bStartLevel;
	boolean bStopLevel;
	/**
	 * Progress of the level intro (counting up) and outro (counting down), on a scale of about 0
	 * to 100. paint turns it into the number of rows drawn.
	 */
	int iStartLevel;
	public int iTimerTime;
	/**
	 * Points and tile count from destroyTile calls during one run. run resets both first, then
	 * multiplies them into iScore.
	 */
	int iDScore,iNofTilesDestroyed;
	int frames;
	int gamewi, gamehe,gamex,gamey;
	int TILESIZE_W,TILESIZE_H;
	boolean helptime;
	boolean is_right = false;
	boolean is_left = false;
	public GameView gv;
	

     public Paint bPaint;
     public Bitmap[] Tile_bp;
     public Bitmap[] pass_fail;
     /**
      * iDropTX is the thrower's column, iDropWhat is the type about to be thrown and iDropWhatNext
      * is the queued one.
      */
     int iDropTX, imenuindex,iDropWhat,iDropWhatNext;
     int iOldLevel, iTimer, iStartMaxHeight;
     int SCREENWIDTH,SCREENHEIGHT;
     
     Visual cVisuals; // visuals
     private Random random;
     int nextx, nexty, scorex, scorey, levelx, levely;
     int MAPWI,MAPHE,LOOSEHEIGHT,MAXNOFTILES;
     int iPos, noftiles;
     boolean bLost,is_clear;
     
     /**
      * Cell occupancy. A tile that starts moving into the cell below marks it true at once, which
      * keeps other tiles out of it.
      */
     boolean[][] bMap;
     /**
      * Type per cell, -1 when empty. It is written only when a tile lands exactly on a row
      * boundary, so during a fall it lags bMap.
      */
     int[][] iMap;
     boolean[][] bCalc;
     int[] iTile;
     /**
      * iTiley is measured upward from the floor, so a tile resting in row r has iTiley == r *
      * TILESIZE_H.
      */
     int[] iTilex;
     int[] iTiley;
     /**
      * Flood-fill queue state for getAll: iCalcs cells found, iCalcsDone cells expanded.
      */
     int iCalcs,iCalcsDone;
     int[] iCalc;
     boolean[] bTileFalling;
     boolean bmenu;
     int showsb;
     boolean bNextLevel;
     public int iLevel;
     int iScore;
     public int  number_w;
     

    	

	/**
	 * Field initializers such as down_speed run before this body. The order below matters: the
	 * bitmap arrays must exist before load_Tiles fills them.
	 */
	public Play(GameView gv, int nlevel, int nx, int ny, int sx, int sy, int lx, int ly, int nscore) {
		this.gv = gv;
		bTripleSpeed = true;
		bTileDispo = new boolean[20];
		bPause = false;
		draw = true;
		frames = 0;
		// Sizes scale from a 480 by 800 design with 65-pixel tiles. At 720 by 1280 this gives
		// 720*65/480 = 97 wide and 1280*65/800 = 104 high.
		TILESIZE_W = (gv.CANVAS_W *65)/ 480;
		TILESIZE_H = (gv.CANVAS_H *65)/ 800;
		
		Log.v("PlayLog","TILESIZE_W="+TILESIZE_W);
		Log.v("PlayLog","TILESIZE_H="+TILESIZE_H);
		bPaint = new Paint();
		

	        Tile_bp = new Bitmap[12];
	        
	        pass_fail = new Bitmap[3];
		

		load_Tiles();
		iDropTX = 2;
		iDropWhat = 0;
		iDropWhatNext = 0;
		iOldLevel = -1;
		iTimer = 100;
		iStartMaxHeight = 1;
		draw = false;
		 
		
		
		
		SCREENWIDTH = gv.CANVAS_W;
		SCREENHEIGHT = gv.CANVAS_H;
		random = new Random();
		nextx = nx;
		nexty = ny;
		scorex = sx;
		scorey = sy;
		levelx = lx;
		levely = ly;
		gamex = (gv.CANVAS_W *13)/ 480;
		// Screen y at which a row-0 tile is drawn. Higher tiles are drawn iTiley pixels above it.
		gamey = gv.CANVAS_H-(gv.CANVAS_H *200)/ 800;

		
		cVisuals = new Visual(gamex, gamey, gamewi, gamehe,this, random);
		MAPWI = 7;
		MAPHE = 9;
		// Row 7. A throw into a column whose row 7 is occupied loses the level (see addTile).
		LOOSEHEIGHT = MAPHE - 2;
		MAXNOFTILES = MAPWI * MAPHE;
		tile_index = -1;
		
		bMap = new boolean[MAPWI][MAPHE];
		iMap = new int[MAPWI][MAPHE];
		bCalc = new boolean[MAPWI][MAPHE];
		iTile = new int[MAXNOFTILES];
		iTilex = new int[MAXNOFTILES];
		iTiley = new int[MAXNOFTILES];
		iCalc = new int[MAXNOFTILES];
		bTileFalling = new boolean[MAXNOFTILES];
		bNextLevel = false;
		iLevel = nlevel;
		// getNextTile picks from the types already on the board, so the board must be filled
		// first. iDropWhat is 0 here, so the first pick may roll for a special tile.
		startLevel(iLevel);
		iDropWhat = getNextTile();
		iDropWhatNext = getNextTile();
		iScore = nscore;
	}
	
	/**
	 * Stores the twelve tile images in Tile_bp by type index, along with the digit strip, three
	 * banners and the role and flower sprite strips. number_w assumes ten equal-width glyphs in
	 * the digit strip.
	 */
	public void load_Tiles()
	{
			Tile_bp[0] = BitmapFactory.decodeResource( gv.getContext().getResources(),
		                R.drawable.obres1);
			
			Tile_bp[1] = BitmapFactory.decodeResource( gv.getContext().getResources(),
		                R.drawable.obres2);
			Tile_bp[2] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres3);
			Tile_bp[3] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres4);
			Tile_bp[4] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres5);
			Tile_bp[5] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres6);
			Tile_bp[6] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres7);
			Tile_bp[7] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres8);
			Tile_bp[8] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres9);
			Tile_bp[9] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres10);
			Tile_bp[10] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres11);		
			Tile_bp[11] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.obres12);
			
			score_number = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.uicha04);
			number_w = score_number.getWidth()/10;
			
			pass_fail[0] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.uicha24);
			pass_fail[1] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.uicha25);
			pass_fail[2] = BitmapFactory.decodeResource( gv.getContext().getResources(),
	                R.drawable.uicha27);
			
			
			role = BitmapFactory.decodeResource( gv.getContext().getResources(), R.drawable.obpor001);
			flower = BitmapFactory.decodeResource( gv.getContext().getResources(), R.drawable.uipic01);
	}
	
	public Bitmap role;
	public Bitmap flower;
	public int flower_index=0;
	public Bitmap score_number;
	
	
	
	/**
	 * Decides the level is won from resting tiles only (iTiley an exact multiple of TILESIZE_H).
	 * hi becomes the highest occupied row and j the number of distinct types. It returns true when
	 * no resting tile is above row 0, or when at most one type remains within rows 0 and 1. An
	 * empty board gives hi = 0 and so wins.
	 */
	boolean Win() {
		int i, j, hi = 0;
		for (i = 0; i < 20; i++)
			bTileDispo[i] = false;
		i = noftiles;
		for (j = 0; j < MAXNOFTILES; j++)
			if (iTile[j] != -1) {
				if (iTiley[j] % TILESIZE_H == 0) {
					bTileDispo[iTile[j]] = true;
					if (iTiley[j] > hi)
						hi = iTiley[j];
					// Stops scanning once noftiles resting tiles are seen. This relies on noftiles
					// matching the number of used slots.
					i--;
					if (i == 0)
						j = MAXNOFTILES;
				}
			}
		hi /= TILESIZE_H;
		if (hi < 1)
			return true;
		j = 0;
		for (i = 0; i < 20; i++)
			if (bTileDispo[i])
				j++;
		if (j < 2 && hi < 2)
			return true;
		else
			return false;
	}

	/**
	 * Fills the first free slot with a tile resting exactly in cell (x, y), claims the cell in
	 * both grids and records the slot in tile_index. While the throw animation runs, runTiles
	 * holds that slot in place.
	 */
	boolean addTile(int x, int y, int type) {
		int i;
		// Only throws arrive at row LOOSEHEIGHT + 1; fillMap stays lower. A full column under the
		// entry row sets bLost and adds nothing.
		if (y == LOOSEHEIGHT + 1 && bMap[x][y - 1]) {
			bLost = true;
			return false;
		}
		i = 0;
		while (iTile[i] != -1)
			i++;
		tile_index=i;
		iTile[i] = type;
		iTilex[i] = x * TILESIZE_W;
		iTiley[i] = y * TILESIZE_H;
		bTileFalling[i] = true;
		bMap[x][y] = true;
		iMap[x][y] = type;
		noftiles++;
		return true;
	}

	/**
	 * Called when a tile at cell (x, y) comes to rest. Type 8 removes itself and the whole
	 * same-type group directly beneath it. Type 9 removes itself and recolours that group. Type 11
	 * clears the 3 by 3 block around itself. Any other type clears its own group once the group
	 * holds four or more tiles.
	 */
	void checkExplosion(int x, int y) {
		// A tile resting at row 8, above LOOSEHEIGHT, loses the level.
		if (y > LOOSEHEIGHT)
			bLost = true;
		if (y < 0)
			return;
		
		int ptileX= x*TILESIZE_W;
		int ptileY= y*TILESIZE_H;
		int tilenr = getTilenr(ptileX,ptileY);
		
		if (iTile[tilenr] == 8) {
			destroyTile(getTilenr(ptileX,ptileY));
			// On the floor there is nothing beneath, so types 8 and 9 only remove themselves.
			if (y == 0)
				return;
			int type = iMap[x][y - 1];
			getAll(x, y - 1, type);
			for (int i = 0; i < iCalcs; i++) {
				int tmpx = iCalc[i] >> 8;
				int tmpy = iCalc[i] & 255;
			    ptileX= tmpx*TILESIZE_W;
				ptileY= tmpy*TILESIZE_H;
				tilenr = getTilenr(ptileX,ptileY);
				destroyTile(tilenr);
			}
		} else if (iTile[tilenr] == 9) {
			destroyTile(getTilenr(ptileX,ptileY));
			int newtype = 999;
			if (y == 0)
				return;
			int type = iMap[x][y - 1];
			// newtype starts at 999 so the loop draws at least once. With no other ordinary type on
			// the board, getNextTile cannot give one, so any type below 8 is drawn instead.
			boolean other = false;
			for (int i = 0; i < MAXNOFTILES; i++)
				if (iTile[i] != -1 && iTile[i] < 8 && iTile[i] != type)
					other = true;
			while (newtype >= 8 || newtype == type)
				newtype = other ? getNextTile() : Math.abs(random.nextInt()) % 8;
			getAll(x, y - 1, type);
			for (int i = 0; i < iCalcs; i++) {
				int tmpx = iCalc[i] >> 8;
				int tmpy = iCalc[i] & 255;
				int px= tmpx*TILESIZE_W;
				int py= tmpy*TILESIZE_H;
				tilenr = getTilenr(px,py);
				
				// iMap must change along with iTile, or later flood fills would still match the
				// old type.
				iTile[tilenr]=newtype;
				iMap[tmpx][tmpy]=newtype;
			}
		} else if(iTile[tilenr] == 11)
		{
			safeDestroy(x - 1, y - 1);
			safeDestroy(x - 1, y);
			safeDestroy(x - 1, y + 1);
			safeDestroy(x, y - 1);
			safeDestroy(x, y);
			safeDestroy(x, y + 1);
			safeDestroy(x + 1, y - 1);
			safeDestroy(x + 1, y);
			safeDestroy(x + 1, y + 1);
		}
		else {
			getAll(x, y, iTile[tilenr]);
			// iCalcs counts the landed tile itself. Landing beside three connected tiles of its
			// type gives 4 and clears all of them.
			if (iCalcs > 3) {
				for (int i = 0; i < iCalcs; i++) {
					int tmpx = iCalc[i] >> 8;
					int tmpy = iCalc[i] & 255;
					int px= tmpx*TILESIZE_W;
					int py= tmpy*TILESIZE_H;
					tilenr = getTilenr(px,py);
					destroyTile(tilenr);
				}
			}
		}
		
	}

	void clearAll() {
		int i, j;
		for (j = 0; j < MAPHE; j++)
			for (i = 0; i < MAPWI; i++) {
				bMap[i][j] = false;
				iMap[i][j] = -1;
			}
		for (i = 0; i < MAXNOFTILES; i++)
			iTile[i] = -1;
		noftiles = 0;
	}

	void clearCalc() {
		int i, j;
		for (j = 0; j < MAPHE; j++)
			for (i = 0; i < MAPWI; i++)
				bCalc[i][j] = false;
	}

	/**
	 * The score gains the type plus 1 per tile, so a type-2 tile is worth 3 before run's
	 * multiplier. The grid cell is located from the slot's stored position, which destroyTile
	 * keeps after freeing the slot.
	 */
	void destroyTile(int tilenr) {
		if(iTile[tilenr]!=-1)
		{
		iDScore += iTile[tilenr] + 1;
		iNofTilesDestroyed++;
		cVisuals.newVisual(iTilex[tilenr], iTiley[tilenr], iTile[tilenr]);
		is_clear=true;
		Clear_index_time=100;
	    iTile[tilenr]=-1;
		bMap[iTilex[tilenr]/TILESIZE_W][iTiley[tilenr]/TILESIZE_H]=false;
		iMap[iTilex[tilenr]/TILESIZE_W][iTiley[tilenr]/TILESIZE_H]=-1;
		noftiles--;
	
		}
		
	}

	/**
	 * Removes the tile resting exactly in cell (x, y), if there is one.
	 */
	void destroyTile(int x, int y) {
		int px= x*TILESIZE_W;
		int py= y*TILESIZE_H;
		int tilenr = getTilenr(px,py);
		if(tilenr>-1)
		destroyTile(tilenr);
	}
    /**
     * max_h is a row count: only tiles below that many rows are drawn, which paint uses for the
     * intro reveal. The tile just thrown is drawn raised by 50/800 of the canvas height while the
     * role shows frame 1.
     */
    private void drawTiles(Canvas g,int max_h) {
        int i; 
        max_h *= TILESIZE_H;
        i=noftiles;
        for (int y=0; y<MAXNOFTILES; y++) {
                if(iTile[y]!=-1)
        	
                 {
        	          if(iTiley[y]<max_h)
                        { 
        	        	 if(tile_index==y && Role_index ==1)
                		 draw_item(g,  Tile_bp[ iTile[y]],0,gamex+iTilex[y],gamey-iTiley[y]-(gv.CANVAS_H *50)/ 800, TILESIZE_W,Tile_bp[iTile[y]].getHeight());
                         else
                		 draw_item(g,  Tile_bp[ iTile[y]],0,gamex+iTilex[y],gamey-iTiley[y], TILESIZE_W,Tile_bp[iTile[y]].getHeight());
                        }
                        i--;
                        if (i==0) y=MAXNOFTILES;
                 }
        }        
  }

	/**
	 * Fills rows 0 to rows - 1 of every column with random types 0 to types - 1, and records the
	 * height for the intro reveal.
	 */
	void fillMap(int rows, int types) {
		int x,y;
		iStartMaxHeight = rows;
		for (x = 0; x < MAPWI; x++) {
			for (y = 0; y < rows; y++) {
				
				addTile(x, y,Math.abs(random.nextInt()) % types);
			}
		}
	}

	/**
	 * Breadth-first flood fill from (x, y) over 4-connected cells whose iMap equals type. Found
	 * cells are packed as (x << 8) + y, so (3, 5) becomes 773 and decodes back with >> 8 and &
	 * 255. bCalc marks cells as checked even when they do not match, so no cell is queued twice.
	 * The start cell is always included.
	 */
	void getAll(int x, int y, int type) {
		int ax, ay;
		clearCalc();
		iCalcs = 0;
		iCalcsDone = 0;
		iCalc[iCalcs++] = (x << 8) + y;
		bCalc[x][y] = true;
		while (iCalcs > iCalcsDone) {
			ax = iCalc[iCalcsDone] >> 8;
			ay = iCalc[iCalcsDone++] & 255;
			if (ax > 0) {
				if (!bCalc[ax - 1][ay])
					if (iMap[ax - 1][ay] == type) {
						iCalc[iCalcs++] = ((ax - 1) << 8) + ay;
					}
				bCalc[ax - 1][ay] = true;
			
			}
			if (ay > 0) {
				if (!bCalc[ax][ay - 1])
					if (iMap[ax][ay - 1] == type)
						iCalc[iCalcs++] = (ax << 8) + (ay - 1);
				bCalc[ax][ay - 1] = true;
			}
			if (ax < MAPWI - 1) {
				if (!bCalc[ax + 1][ay])
					if (iMap[ax + 1][ay] == type)
						iCalc[iCalcs++] = ((ax + 1) << 8) + ay;
				bCalc[ax + 1][ay] = true;
			}
			if (!bCalc[ax][ay + 1])
				if (iMap[ax][ay + 1] == type)
					iCalc[iCalcs++] = (ax << 8) + (ay + 1);
			bCalc[ax][ay + 1] = true;
		}

	}

	/**
	 * While the current drop is an ordinary tile (type below 8), this first rolls for special
	 * types. At level 3, bosscal is 3, so type 8 comes 3% of the time and type 9 comes 6% of the
	 * remaining picks. Otherwise, or after a special drop, it returns a random type already on the
	 * board, or 0 on an empty board.
	 */
	int getNextTile() {
		if (iDropWhat < 8)
		{
		int bosscal = iLevel;
		  if(bosscal>10)
			  bosscal=10;
		  // Level 8 gets no type-8 tiles from this roll.
		  if(iLevel==8)
		      bosscal=0;
		  if(iLevel>0 && Math.abs(random.nextInt()) % 100 < bosscal)
		  return 8;
		  
		  if(iLevel>1 && Math.abs(random.nextInt()) % 100 < 6)
		  return 9;	

		  if(iLevel>6 && Math.abs(random.nextInt()) % 400 <=bosscal)
		  {
		  
			  return 10;	
		  }
		  if(iLevel>4 && Math.abs(random.nextInt()) % 100 <bosscal)
		  {
		  
			  return 11;	
		  }
		}
		
		int tmax, i;

		for (i = 0; i < 20; i++)
			bTileDispo[i] = false;
		
		
		
		i = noftiles;
		int y=0;
		while(y<MAXNOFTILES)
		{
			if (iTile[y] != -1) {
				bTileDispo[iTile[y]] = true;
				i--;
				if (i == 0) {
					// The random retry ends because the type just marked is always among the
					// candidates.
					tmax = Math.abs(random.nextInt()) % 20;
					while (!bTileDispo[tmax])
						tmax = Math.abs(random.nextInt()) % 20;
					return tmax;
				}
			}
			y++;
		}
		return 0;
	}

	/**
	 * Linear search for the slot at exact pixel position (nx, ny), so only tiles resting on a row
	 * boundary are found. It returns -1 if there is none.
	 */
	int getTilenr(int nx, int ny) {
		int i=noftiles;
		for (int y = 0; y < MAXNOFTILES; y++)
			if (iTile[y] != -1) {
				if (iTilex[y] == nx && iTiley[y] == ny) {
					 
					return y;
				}
				i--;
				if (i == 0)
					return -1;
			}
		return -1;
	}
	
	
	 /**
	  * Draws the thrower using frame Role_index of its three-frame strip, then either the live
	  * board with the tile about to drop or the intro and outro reveal. Visuals and banners are
	  * drawn last. Each call advances frames, which drives the blinking of the loss banner.
	  */
	 public void paint(Canvas g) {
		 int y;
		 draw_item(g,role,Role_index,gamex+iDropTX * TILESIZE_W-(14*gv.CANVAS_W)/480,gv.CANVAS_H - MAPHE * TILESIZE_H-(180*gv.CANVAS_H)/800,role.getWidth()/3,role.getHeight());
         if(!bStartLevel && !bStopLevel)
         {
        	 if(!key_fire)
             draw_item(g,Tile_bp[iDropWhat],0,gamex+iDropTX * TILESIZE_W,gv.CANVAS_H - MAPHE * TILESIZE_H-(150*gv.CANVAS_H)/800,TILESIZE_W,Tile_bp[iDropWhat].getHeight());
        	 drawTiles(g,999);
         }
         else
		{
			if (iStartLevel < 0)
				iStartLevel = 0;
			// Rows drawn grow with iStartLevel. With the default 6 filled rows and iStartLevel =
			// 50, this gives 5*50/100 = 2, so rows 0 and 1 show.
			int i2 = (iStartMaxHeight - 1) * iStartLevel / 100;
			drawTiles(g,i2);
			
			if (gv.gameStates != GameView.GAME_MENU)
			{
			if (bStartLevel)//start
			{
				
				// With both speed flags on, this adds 15 per frame: 15, 30 and so on up to 105,
				// where 100 - 105 <= 2 ends the intro.
				iStartLevel += 5;

				if (bDoubleSpeed)
					iStartLevel += 5;
				if (bTripleSpeed)
					iStartLevel += 5;
				if (100 - iStartLevel <= 2) {
					iStartLevel = 15;
					bStartLevel = false;
					
				}
			} else
			{
				
				
				// The outro clears every remaining tile with its burst visuals. The zeroing keeps
				// this clearing from being scored.
				if(noftiles>0)
				{
					for (y = 0; y < MAXNOFTILES; y++) {
						if (iTile[y]!=-1) {
							destroyTile(y);
							iDScore = 0;
							iNofTilesDestroyed = 0;
							
						}
						
					}
				}
				// The countdown waits until cVisuals.nof is zero. At 0 it sets bNextLevel, which
				// run turns into the next state.
				if(cVisuals.nof==0)
				{
				iStartLevel -= 5;
				if (bDoubleSpeed)
					iStartLevel -= 5;
				if (bTripleSpeed)
					iStartLevel -= 5;
				if (iStartLevel <= 0) {
					iStartLevel = 0;
					bStopLevel = false;
					bNextLevel = true;
					draw = false;
				}
				}
			}
			}
		
		}
         cVisuals.paint(g);
         if(bLost==false && bStopLevel)
         {
        	 if(iLevel+1==GameView.MAX_LEVEL)//last level
                 draw_item(g,pass_fail[2],0,(gv.CANVAS_W-pass_fail[2].getWidth())/2,(gv.CANVAS_H-pass_fail[2].getHeight())/2,pass_fail[2].getWidth(),pass_fail[2].getHeight());
        	 else
        	     draw_item(g,pass_fail[1],0,(gv.CANVAS_W-pass_fail[1].getWidth())/2,(gv.CANVAS_H-pass_fail[1].getHeight())/2,pass_fail[1].getWidth(),pass_fail[1].getHeight());
         }
         // Tests bit 3 of frames, so the loss banner shows for 8 frames and hides for 8.
         if(bLost && ((frames>>2)&2)==0 )
        	 draw_item(g,pass_fail[0],0,(gv.CANVAS_W-pass_fail[0].getWidth())/2,(gv.CANVAS_H-pass_fail[0].getHeight())/2,pass_fail[0].getWidth(),pass_fail[0].getHeight());
      
         frames++;
	}
	 
	 public void  draw_next_tile(Canvas g)
	 {
		 draw_item(g,Tile_bp[iDropWhatNext],0,(gv.CANVAS_W+20)>>1,gv.CANVAS_H - TILESIZE_H-10,TILESIZE_W,Tile_bp[iDropWhatNext].getHeight());
	 }
	 
	 public void  draw_vis_item(Canvas g,int type,int x,int y)
	 {
		 draw_item(g,Tile_bp[type],0,x,y,TILESIZE_W,Tile_bp[type].getHeight());
	 }
	 
	 /**
	  * Draws the score right-aligned: the last digit at x and each earlier digit number_w further
	  * left. For 345, the 3 goes at x - 2*number_w, the 4 at x - number_w and the 5 at x.
	  */
	 public void  draw_score_number(Canvas g,int x,int y,int score)
	 {
		 if(score>=100000)//six
		 {
			 draw_item(g,score_number,score/100000,x-(number_w*5),y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/10000)%10,x-(number_w*4),y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/1000)%10,x-number_w*3,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/100)%10,x-number_w*2,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/10)%10,x-number_w,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
		 }
		 else if((score>=10000))//five
		 {
			 draw_item(g,score_number,(score/10000),x-number_w*4,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/1000)%10,x-number_w*3,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/100)%10,x-number_w*2,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/10)%10,x-number_w,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
		 }
		 else if(score>=1000)//four
		 {
			 draw_item(g,score_number,(score/1000),x-number_w*3,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/100)%10,x-number_w*2,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/10)%10,x-number_w,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
		 }
		 else if(score>=100)//three
		 {
			 draw_item(g,score_number,(score/100),x-number_w*2,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,(score/10)%10,x-number_w,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
		 }
		 else if(score>=10)//two
		 {
			 draw_item(g,score_number,(score/10)%10,x-number_w,y,number_w,score_number.getHeight());
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
		 }
		 else //one
			 draw_item(g,score_number,score%10,x,y,number_w,score_number.getHeight());
			 
	 }
	 
	 public int fct=0;
	 /**
	  * Cycles the flower through frames 0, 1 and 2, advancing on every second call. fct wraps
	  * after 1000 so it stays small.
	  */
	 public void  draw_flower(Canvas g,int x,int y)
	 {
		 draw_item(g,flower,flower_index,x,y,flower.getWidth()/3,flower.getHeight());
		fct++;
		if(fct%2==0)
		{
		 if(flower_index>=2)
			 flower_index=0;
		 else
			 flower_index++;
		}
		 if(fct>1000)
			 fct=0;
	 }
	 
	 /**
	  * Draws frame index of a horizontal sprite strip. It clips to a display_w by display_h box at
	  * (x, y) and shifts the bitmap left by index * display_w. For index 2 and width 30, strip
	  * pixels 60 to 89 show.
	  */
	 public void  draw_item(Canvas g,Bitmap bp,int index,int x,int y,int display_w,int display_h)
	 {

			g.save();
			g.clipRect(new Rect(x, y, (x + display_w), (y + display_h)));
		
				g.drawBitmap(bp, x-(index*display_w), y, bPaint);
			g.restore();
		
	 }
     int Clear_index_time;
     int Role_index=0;
     int Role_ac_change_time=8;
     int Role_time=0;
     int Role_x=0;
     int Role_y=262;
     boolean key_left;
     boolean key_right;
     boolean key_fire=false;
     int tile_index=0;
     public int  iWaitNextBlock;
     
     /**
      * Evaluated before the constructor body. At 854 pixels high this is 5 pixels per step.
      */
     int down_speed=(MainActivity.CANVAS_H*5)/800;
	/**
	 * One game tick. It advances visuals and tiles, applies the score from this tick, handles the
	 * throw and left/right input from gv, and checks for win, loss and level change.
	 */
	public void run()
	{
		int i;
		iDScore = 0;
		iNofTilesDestroyed = 0;

		cVisuals.run();
		if (bDoubleSpeed)
			cVisuals.run();
		if (bTripleSpeed)
			cVisuals.run();
		runTiles();
		if (bDoubleSpeed)
			runTiles();
		if (bTripleSpeed)
			runTiles();
		if (iNofTilesDestroyed > 0) {
			// Clearing four type-2 tiles gives iDScore = 12, then 12 * 4 * 10 = 480 points.
			// Clearing more than two tiles also shows the gain in the centre.
			iDScore *= iNofTilesDestroyed * 10;
			iScore += iDScore;
			if (iNofTilesDestroyed > 2) {
				cVisuals.newVisual(gv.CANVAS_W>>1, gv.CANVAS_H>>1, iDScore + 1000);
			}
		}
		if (bStartLevel == false && bStopLevel == false) {
			iWaitNextBlock--;
			// A throw needs the cooldown expired and no throw animation already running.
			if (iWaitNextBlock <= 0 && gv.fire && !key_fire) {

				  key_fire = true;
				  Role_index = 1;
				  if(gv.CANVAS_H<=480)//for style 320X480
				  {
				  // At 854 pixels high, TILESIZE_H is 69, so the cooldown is 69/15 + 8 = 12 ticks.
				  iWaitNextBlock =TILESIZE_H/15;
				  iWaitNextBlock +=12;
				  }
				  else
				  {  
				     iWaitNextBlock =TILESIZE_H/15;
				     iWaitNextBlock +=8;
				  }
				  addTile(iDropTX, MAPHE - 1, iDropWhat);
		    iDropWhat = iDropWhatNext;
			iDropWhatNext = getNextTile();
			gv.fire = false;
			}
			
			
			if (gv.left) {
				if (iDropTX > 0)
					iDropTX--;
				gv.left=false;
			}
			if (gv.right) {
				if (iDropTX < MAPWI - 1)
					iDropTX++;
				gv.right=false;
			}
			
			
			// Every 4 ticks the role advances one frame. After frame 2 the throw ends and
			// tile_index is cleared, which lets runTiles drop the thrown tile.
			if(key_fire)//advance the role's throw animation
             {
				Role_time++;
				if(Role_time>3)
				{
				Role_time=0;
				Role_index++;
				if(Role_index>=3)
				{
				    Role_index=0;
				    key_fire=false;
				    tile_index=-1;
				}
				}
				
             }
			
			
			
			
			// Losing empties the board, which makes Win true on the same tick. The normal outro
			// then runs, and bNextLevel leads to GAME_OVER.
			if (bLost) {
				if (noftiles != 0)
					{
					for (i = 0; i < MAXNOFTILES; i++) 
					  destroyTile(i);
						noftiles=0;
					}
			}
			if (bNextLevel == false && Win())
				bStopLevel = true;
			if (bNextLevel) 
			{
				if (bLost)
				{
                      gv.gameStates =GameView.GAME_OVER;
				}
				else 
				{
						gv.show_level=true;
						gv.number_show_time=0;
					    gv.show_time=0;	
						iLevel++;
						
						
						if(iLevel==GameView.MAX_LEVEL)
	       				 gv.gameStates =GameView.GAME_PASS;
				         else
						 gv.gameStates =GameView.GAME_INIT;
				}	
				
			}
			if (bNextLevel) {
				bNextLevel = false;
				
				if (bLost == false)
					startLevel(iLevel);
			}
		}
	}

	/**
	 * Moves each tile one step. A tile resting on a boundary above an empty cell claims that cell
	 * and starts down. A tile between rows moves down by down_speed and is checked for matches
	 * when it lands on the floor or on another tile. Tiles above a destroyed one start falling on
	 * their own, because each resting tile rechecks the cell below every step.
	 */
	void runTiles() {
		int i, x, y, ypos;
		i = noftiles;
		int p=0;
		while (p < MAXNOFTILES) 
		{
			if (iTile[p]!=-1)
			{
				if (iTiley[p] != 0) {
					ypos = iTiley[p] % TILESIZE_H;
					// A tile counts as sitting on a row only when iTiley is an exact multiple of
					// TILESIZE_H. A falling tile's last step is cut short to land on it, as
					// down_speed need not divide TILESIZE_H (5 and 69 at 854 px high).
					if (ypos == 0) {
                           x = iTilex[p] / TILESIZE_W;
                           y = iTiley[p] / TILESIZE_H;
                           if (bMap[x][(y - 1)] == false || iTile[p] == 10) // a type-10 tile keeps falling and breaks what lies below
                           {
                        	   bMap[x][(y)]=false;
                        	   iMap[x][(y)]=-1;
                        	   
                        	   if (iTile[p] == 10 && bMap[x][y - 1])
                        	   {
                        		   destroyTile(getTilenr(iTilex[p],(y-1)*TILESIZE_H));
                        	   }
                        	   bMap[x][(y - 1)] = true;
                        	   // Leaving the boundary frees the tile from the ypos == 0 test, so
                        	   // the next call takes the falling branch.
                        	   iTiley[p] -=down_speed;
                           }
					} else if(tile_index!=p)//fall
					{
						iTiley[p] -=Math.min(down_speed, ypos);
						// When this step lands the tile on a row boundary, it is written into
						// iMap, and matches are checked when it rests on the floor or on an
						// occupied cell.
						if(ypos<=down_speed)
						{
                              int ah,bh;
	                          ah=iTilex[p]/TILESIZE_W;
	                          bh=iTiley[p]/TILESIZE_H;
                              iMap[ah][bh]=iTile[p]; 
                              if(bh==0)
                              {
                            	 checkExplosion(ah,0); 
                              }
                              else if (bMap[ah][bh - 1])
							  checkExplosion(ah, bh );
						}
					}
				}
				else if (iTile[p]==10) {
					destroyTile(getTilenr(iTilex[p],iTiley[p]));
				}

				i--;
				// Stops after noftiles used slots. A tile destroyed during this pass lowers
				// noftiles, so the last slots may wait until the next pass.
				if (i == 0)
					
				return;
			}
			p++;
		}
		
	} 
	/**
	 * Bounds-checked removal of the resting tile in cell (x, y), used by the type-11 blast.
	 */
	void safeDestroy(int x, int y)
	{
		if(x<0 || x>MAPWI-1 ||y<0)
			return;
		else
			if(bMap[x][y] )
			{
				int tilenr =getTilenr(TILESIZE_W * x,TILESIZE_H * y);
				if(tilenr!=-1)
				destroyTile(tilenr);
			}
		
	}

	/**
	 * Resets the board and refills it for a level, then starts the intro. The timer is 100 -
	 * 10*level, at least 10. The refill uses level + 2 random types, capped at 8; levels 7, 8 and
	 * 9 use 9, 8 and 10 types. For example, level 3 fills 6 rows with types 0 to 4.
	 */
	public void startLevel(int level) {
		draw = false;
		bStartLevel = true;
		bStopLevel=false;
		iStartLevel = 0;
		bLost = false;
		clearAll();
		noftiles = 0;
		iTimerTime = 100 - level * 10;
		if (iTimerTime < 10)
			iTimerTime = 10;
		iTimer = iTimerTime * 10;
		int type=level + 2;
		if(type>8)
			type=8;
		if(level==7)
			type=9;
		if(level==8)
			type=8;
		if(level==9)
			type=10;
		fillMap(LOOSEHEIGHT-1, type);
		tile_index = -1;
		
		draw = true;
	}
}
