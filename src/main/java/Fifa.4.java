import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Fifa extends MIDlet
{

	class SmallMenuSystem
	{
		private Font _$44823;
		private Font _$44824;
		private boolean _$44859;
		private byte[] _$44869;
		private byte[] _$44870;
		private byte[] _$44871;
		private int[] _$44872;
		private int[] _$44873;
		private int _$44874;
		private int _$44875;
		private int _$44876;
		private int _$44877;
		private int _$44878;
		private int _$44879;
		private int _$44880;
		public int gdSound;
		public int gdDifficulty;
		// simulated results: team, goals, team, goals
		private byte[] _$44881;
		public int[] gdMatchStats;
		private int _$44883;
		private int _$44884;
		private int _$44885;
		private int _$44888;
		private Game _$44891;
		private int[][] _$44892;

		// count the last match into the season statistics
		private void _$44995()
		{
			_$44873[2]++;
			if(gdMatchStats[0] > gdMatchStats[1])
				_$44873[3]++;
			if(gdMatchStats[0] == gdMatchStats[1])
				_$44873[4]++;
			if(gdMatchStats[0] < gdMatchStats[1])
				_$44873[5]++;
			_$44873[6]+=gdMatchStats[0];
			_$44873[7]+=gdMatchStats[1];

			_$44873[0] = _$44873[3]*300+_$44873[4]*100+_$44873[6]*25;
		}

	  // read 4 bytes
        private int _$44996(byte[] source, int offset)
        {
        	return (source[offset+0] & 0x000000FF)<<24
        		| (source[offset+1] & 0x000000FF)<<16
        		| (source[offset+2] & 0x000000FF)<<8
        		| (source[offset+3]<<0 & 0x000000FF);
        }

        // write 4 bytes
        private void _$44998(byte[] source, int offset, int value)
        {
        	source[offset+0] = (byte)(value>>24 & 0xFF);
        	source[offset+1] = (byte)(value>>16 & 0xFF);
        	source[offset+2] = (byte)(value>>8 & 0xFF);
        	source[offset+3] = (byte)(value>>0 & 0xFF);
        }

        // load the saved data; returns 1 when the record store could be opened
        private int _$44898()
        {
        	RecordStore rs = null;
        	RecordEnumeration re = null;
        	int success = 0;

        	try {
        		if ((rs = RecordStore.openRecordStore("fifa03", false)) != null) {
        			byte[] record = new byte[1024];
        			re = rs.enumerateRecords(null, null, false);
        			int record_index = re.nextRecordId();
        			rs.getRecord(record_index, record, 0);
        			int s = 0;
        			for (int i=0; i < 176; i++)
        			{
        				_$44872[i] = _$44996(record, s + (i<<2));
        			}

        			s += 704;
        			System.arraycopy(record, s, _$44871, 0, 15);
        			s += 15;
        			System.arraycopy(record, s, _$44870, 0, 56);
        			s += 56;

        			for (int i = 0; i < 8; i++)
        			{
        				_$44873[i] = _$44996(record, s + (i<<2));
        			}
        			s += 32;
        			_$44874 = _$44996(record, s + 0);
        			_$44875 = _$44996(record, s + 4);
        			_$44876 = _$44996(record, s + 8);
        			_$44877 = _$44996(record, s + 12);
        			_$44878 = _$44996(record, s + 16);
        			_$44879 = _$44996(record, s + 20);
        			_$44880 = _$44996(record, s + 24);
        			gdSound = _$44996(record, s + 28);
        			gdDifficulty = _$44996(record, s + 32);
        		}
        	} catch (Exception e) {
        	}

        	if (rs != null){

        		try {
        			rs.closeRecordStore();
        		} catch (Exception e) {
        		}
        		return 1;
        	}
        	return 0;
        }

        // save all data as one record
        private void _$44987()
        {
        	RecordStore rs = null;
        	System.gc();
        	byte[] record = new byte[1024];

        	int s = 0;
        	for (int i = 0; i < 176; i++)
        	{
        		_$44998(record, s + (i<<2), _$44872[i]);
        	}

        	s += 704;
        	System.arraycopy(_$44871, 0, record, s, 15);
        	s += 15;
        	System.arraycopy(_$44870, 0, record, s, 56);
        	s += 56;

        	for (int i = 0; i < 8; i++)
        	{
        		_$44998(record, s + (i<<2), _$44873[i]);
        	}

        	s += 32;
        	_$44998(record, s + 0, _$44874);
        	_$44998(record, s + 4, _$44875);
        	_$44998(record, s + 8, _$44876);
        	_$44998(record, s + 12, _$44877);
        	_$44998(record, s + 16, _$44878);
        	_$44998(record, s + 20, _$44879);
        	_$44998(record, s + 24, _$44880);
        	_$44998(record, s + 28, gdSound);
        	_$44998(record, s + 32, gdDifficulty);

        	try {
        		RecordStore.deleteRecordStore("fifa03");
        	} catch (Exception e) {
        	}

        	try {
        		rs = RecordStore.openRecordStore("fifa03", true);
        		rs.addRecord(record, 0, 1024);
        	} catch (Exception e) {
        	}

        	if (rs != null){
        		try {
        			rs.closeRecordStore();
        		} catch (Exception e) {
        		}
        	}
        }

        public void Menu_FromMatch()
        {
        	_$44859 = false;

        	_$44995();

        	if (_$44888 == 1)
        	{
        		if (_$44921(_$44876, _$44885) > 0)
        		{
        			_$44723(21, 25);
        		}
        		else
        		{
        			_$44723(21, 12);
        		}
        		_$44876 = _$44885;
        		_$44879++;
        	}
        	else
        	{
        		_$44723(21, 3);
        	}

        	_$44987();

        }

        // simulate a match between two teams, the result goes to _$44881 at pos
        private void _$44924(int teamA, int teamB, int pos)
        {
		   _$44881[pos+0] = (byte)teamA;
		   _$44881[pos+1] = 0;
		   _$44881[pos+2] = (byte)teamB;
		   _$44881[pos+3] = 0;

		   for (int i=0; i < 5; i++)
		   {
			   _$44892[0][i] = _$44869[teamA*339+4+i];
			   _$44892[1][i] = _$44869[teamB*339+4+i];
		   }

		   int num_m = 7+(_$44891.rand_numbers[_$44891.rand_index]&7);
		   _$44891.rand_index = (_$44891.rand_index+1)&63;
		   for (int chance=0; chance < 2; chance++)
		   {
			   int p1 = chance;
			   int n = 2;
			   for (int a=0; a < num_m; a++)
			   {
				   int m1 = _$44892[p1][n]+2+(_$44891.rand_numbers[_$44891.rand_index]>>7&7);
				   _$44891.rand_index = (_$44891.rand_index+1)&63;
				   int m2 = _$44892[p1^1][4-n]+(_$44891.rand_numbers[_$44891.rand_index]&7);
				   _$44891.rand_index = (_$44891.rand_index+1)&63;

				   if (m1 >= m2)
				   {
					   n++;
					   if (n == 5)
					   {
						   if((_$44891.rand_numbers[_$44891.rand_index]>>9&0xFF) > 64)
						   {
							   _$44881[pos+(p1<<1|1)]++;
							   p1 ^= 1;
							   n = 2;
						   }
						   else
						   {
							   p1 ^= 1;
							   n = 1;
						   }
						   _$44891.rand_index = (_$44891.rand_index+1)&63;
					   }
				   }
				   else
				   {
					   p1 ^= 1;
					   n = 4-n;
					   n = (n <= 0)?1:n;
				   }
			   }

		   }

		   if (_$44881[pos+1] == _$44881[pos+3])
		   {
			   // a draw is decided by the strength of the last line
			   int lineA = _$44892[0][4]+(_$44891.rand_numbers[_$44891.rand_index]>>7&7);
			   int lineB = _$44892[1][4]+(_$44891.rand_numbers[_$44891.rand_index]&7);

			   _$44891.rand_index = (_$44891.rand_index+1)&63;
			   if (lineA > lineB)
				   _$44881[pos+1]++;
			   else
				   _$44881[pos+3]++;
		   }
        }

        	public void drawTeamNames(Graphics g, int side, int drwidx)
        	{
        		int fy;
        		int team1;
        		int team2;

        		if (side == 0)
        		{
        			team1 = _$44883;
        			team2 = _$44884;
        		}
        		else
        		{
        			team1 = _$44884;
        			team2 = _$44883;
        		}

        		int fh = _$44824.getHeight();
        		fh += 2;
        		fy = 104 - (fh * 3 / 2);

        		g.setFont(_$44824);
        		g.setColor(196<<16|0<<8|0);
        		if (drwidx > 0)
        		{
        			drwidx = (drwidx > 2)?2:drwidx;
        			_$44949(g, _$44930(15, drwidx-1), 88, fy, 17, true);

        		}

        		g.setColor(255<<16|255<<8|255);
        		fy += fh;
        		int stry = _$44930((int)(team1>>8), team1&255);
        		int strw = _$44951(_$44824, stry)+2;
        		_$44949(g, stry, 88, fy, 17, true);
        		fy += fh;
        		stry = _$44930((int)(team2>>8), team2&255);
        		strw = _$44951(_$44824, stry)+2;
        		_$44949(g, stry, 88, fy, 17, true);
        	}

        	public void drawReferee(Graphics g, int type, int arg)
        	{
        		int template;
        		if (type >= 9)
        			template = type-9;
        		else
        			template = type-4+5;

        		g.setColor(255<<16|255<<8|0);
        		g.setFont(_$44824);
        		int rect_w = 100;
        		int rect_h = 60;
        		int rect_x = (176-rect_w)/2;
        		int rect_y = (208-rect_h)/2;

        		if (template < 5)
        		{
        			rect_y += rect_h/2+3;
        		}
        		else
        		{
        			_$44944(g, _$44869, arg, 16, 88, rect_y+(rect_h/2+3), 17, true);
        			rect_y += 3;
        		}
        		_$44949(g, _$44930(14, template), 88, rect_y, 17, true);

        	}

        	public void drawEndPeriod(Graphics g, int period, int extra)
        	{
        		if (extra == 0)
        		{
        			int rect_y = 104;
        			g.setFont(_$44824);
        			g.setColor(255<<16|255<<8|255);

        			_$44949(g, _$44930(16, period), 88, rect_y, 17, true);
        		}
        	}

        public void drawPlayerName(Graphics g, int player)
        	{
        		g.setColor(254<<16|254<<8|254);
        		g.setFont(_$44823);
        		_$44944(g, _$44869, player, 16, 2, 208-_$44823.getHeight(), 20, true);
        	}

	};

	class Formation
	{
		// per formation 5 lines of 11 bytes: player count, then pairs of player number and position
		private byte[] _$44788;
		
		Formation(Game g)
		{
			_$44788 = g.ReadByteArray("forms.bin", 385);
		}

		void GetPositions(int team, byte[] values)
		{
			int n = team*5;
			byte max_players = 0;
			values[0] = 0;

			for (int i=0; i < 5; i++)
			{
				int form_off = (n+i)*11;
				max_players = _$44788[form_off+0];

				for(int p=0; p < max_players; p++)
				{
					values[_$44788[form_off+p*2+1]-1] = _$44788[form_off+p*2+2];
				}
			}

		}

		void SetPlayerPP(int[] t, int[][] p)
		{
			int team = t[1];
			int n = team*5;
			byte max_players = 0;
			byte fp = 0;
			p[0][14] = 0;

			for (int i=0; i < 5; i++)
			{
				int form_off = (n+i)*11;
				max_players = _$44788[form_off+0];

				for (int k=0; k < max_players; k++)				
				{
					int play_n = _$44788[form_off+k*2+1]-1;
					fp = _$44788[form_off+k*2+2];
					p[play_n][14] = fp;
				}
			}

		}

		void CreateGrid(int[][] GridX, int[][] GridY, int team, int fstyle, int width,
											int direction, int grid_off)
		{
		 int[] line_pos = {0, 0, 0, 0};
		 int[] player_off = {0, 0, 0, 0, 0};
		 int[][] grid_x_lines = new int[3][11];
		 int[][] grid_y_lines = new int[4][11];
		 int k = team*5;
		 int calc_off;

		 if (width == 1)
		 {
			 calc_off = 8;
			 line_pos[0] = 6;
			 line_pos[1] = 12;
			 line_pos[2] = 20;
			 line_pos[3] = 27;
		 }
		 else
		 {
			 calc_off = 6;
			 line_pos[0] = 8;
			 line_pos[1] = 15;
			 line_pos[2] = 23;
			 line_pos[3] = 29;
		 }

		 byte max_players = 0;

		 for (int i=0; i < 5; i++)
		 {
			 int form_off = (k+i)*11;
			 if (_$44788[form_off+0] > max_players)
				 max_players = _$44788[form_off+0];
		 }

		 // the more players in one line, the less they move sideways
		 int shift;
		 if (max_players > 4)
			 shift = 2;
		 else if (max_players < 4)
			 shift = 4;
		 else
			 shift = 3;

		 player_off[0] = 8;
		 player_off[1] = 4;
		 player_off[2] = 0;
		 player_off[3] = -2;
		 player_off[4] = -5;

		 for (int n=0; n < 4; n++)
		 {
			 switch (n)
			 {
				 case 0:
				 case 1:
				 break;
				 case 2:
					 player_off[0] = 5;
					 player_off[1] = 2;
					 player_off[2] = 0;
					 player_off[3] = -2;
					 player_off[4] = -5;
					 break;
				 default:
					 player_off[0] = 2;
					 player_off[1] = 1;
					 player_off[2] = 0;
					 player_off[3] = -2;
					 player_off[4] = -5;
					 break;
			 }

			 int px = (32-(3-n))*144/32;

			 if (direction == 1)
				 px = 144-px;

			 grid_y_lines[n][0] = px+8;

			 for (int p=0; p < 5; p++)
			 {
				 int form_off = (k+p)*11;
				 byte line_players = _$44788[form_off+0];

				 for (int n1=0; n1 < line_players; n1++)
				 {
					 int idx = _$44788[form_off+n1*2+1]-1;
					 byte fp = _$44788[form_off+n1*2+2];
					 int axe = line_pos[n]+player_off[p];

					 if (width == 1)
					 {
						 if ((fp == 1) || (fp == 3))
							 axe -= 2;
						 else if ((fp == 4) || (fp == 6))
							 axe--;
					 }

					 int pity = axe-((fstyle-5)>>1);
					 if (pity < 2)
						 pity = 2;
					 if (pity > 31)
						 pity = 31;
					 px = pity*144/32;

					 if (direction == 1)
						 px = 144-px;

					 grid_y_lines[n][idx] = px+8;
				 }
			 }
		 }

		 for (int n=0; n < 3; n++)
		 {
			 int py = 12*88/24;

			 grid_x_lines[n][0] = py+8;

			 for (int i2=0; i2 < 5; i2++)
			 {
				 int form_off = (k+i2)*11;
				 byte line_players = _$44788[form_off+0];

				 for (int n1=0; n1 < line_players; n1++)
				 {
					 int idx = _$44788[form_off+n1*2+1]-1;
					 byte fp = _$44788[form_off+n1*2+2];
					 int fstep;

					 if (direction == 1)
						 fstep = line_players-1-n1;
					 else
						 fstep = n1;

					 int pity;
					 if ((line_players&1) != 0)
					 {
						 // odd
						 pity = 12-(line_players-1)/2*calc_off+fstep*calc_off;
					 }
					 else
					 {
						 // even
						 pity = 12+calc_off/2-(line_players/2)*calc_off+fstep*calc_off;
					 }

					 if (n == 0)
						 pity -= shift;

					 if (n == 2)
						 pity += shift;

					 if (pity < 1)
						 pity = 1;

					 if (pity > 22)
						 pity = 22;

					 py = pity*88/24;
					 grid_x_lines[n][idx] = py+8;
				 }

			 }

		 }

		 // interpolate between the lines in 1/8 steps; the weights sum up to 8, so <<13 gives 16.16 fixed point
		 int col = grid_off;
		 for (int i=0; i < 11; i++, col += 4)
		 {
			 int idx = 0;
			 int fx;
			 int fstep;
			 if (direction == 0)
			 {
				 fx = 0;
				 fstep = 1;
			 }
			 else
			 {
				 fx = 31;
				 fstep = -1;
			 }

			 int x_off = grid_x_lines[0][i];
			 int x_end = grid_x_lines[0][i];
			 int y_off = grid_y_lines[0][i];
			 int y_end = grid_y_lines[0][i];

			 for (int axe=4; axe < 8; axe++, idx++, fx+=fstep)
			 {
				 GridX[idx][col] = ((x_off*(8-axe))+(x_end*axe))<<13;
				 GridY[fx][col] = ((y_off*(8-axe))+(y_end*axe))<<13;
			 }

			 x_off = grid_x_lines[0][i];
			 x_end = grid_x_lines[1][i];
			 y_off = grid_y_lines[0][i];
			 y_end = grid_y_lines[1][i];

			 for (int axe=0; axe < 8; axe++, idx++, fx+=fstep)
			 {
				 GridX[idx][col] = ((x_off*(8-axe))+(x_end*axe))<<13;
				 GridY[fx][col] = ((y_off*(8-axe))+(y_end*axe))<<13;
			 }

			 x_off = grid_x_lines[1][i];
			 x_end = grid_x_lines[2][i];
			 y_off = grid_y_lines[1][i];
			 y_end = grid_y_lines[2][i];

			 for (int axe=0; axe < 8; axe++, idx++, fx+=fstep)
			 {
				 GridX[idx][col] = ((x_off*(8-axe))+(x_end*axe))<<13;
				 GridY[fx][col] = ((y_off*(8-axe))+(y_end*axe))<<13;
			 }

			 y_off = grid_y_lines[2][i];
			 y_end = grid_y_lines[3][i];

			 for (int axe=0; axe < 8; axe++, fx+=fstep)
			 {
				 GridY[fx][col] = ((y_off*(8-axe))+(y_end*axe))<<13;
			 }

			 x_off = grid_x_lines[2][i];
			 x_end = grid_x_lines[2][i];
			 y_off = grid_y_lines[3][i];
			 y_end = grid_y_lines[3][i];

			 for (int axe=0; axe < 4; axe++, idx++, fx+=fstep)
			 {
				 GridX[idx][col] = ((x_off*(8-axe))+(x_end*axe))<<13;
				 GridY[fx][col] = ((y_off*(8-axe))+(y_end*axe))<<13;
			 }
		 }
}

		 void Create(int[] formation, int[][] GridX, int[][] GridY)
		 {
			int wide_off;
			int narrow_off;

			if (formation[0] == 0)
			{
				wide_off = 0;
				narrow_off = 2;
			}
			else
			{
				wide_off = 3;
				narrow_off = 1;
			}

			CreateGrid(GridX, GridY, formation[1], formation[2], 1, formation[6], wide_off);
			CreateGrid(GridX, GridY, formation[1], formation[2], 0, formation[6], narrow_off);
		 }

		 void GetTunnelStartPositions(int[] fields)
		 {
			 for (int k=0; k < 11; k++)
			 {
				 int fykom = 86;
				 int fxkom = -5-k*10;

				 if (fields[6] == 1)
					 fykom = 160-fykom;

				 fields[9+k*2+0] =fxkom<<16;
				 fields[9+k*2+1] =fykom<<16;
			 }

		 }

		 void GetTunnelDestPositions(int[] fields)
		 {
			 for (int k=0; k < 11; k++)
			 {
				 int fykom = 86;
				 int fxkom = 13;

				 if (fields[6] == 1)
					 fykom = 160-fykom;

				 fields[9+k*2+0] =fxkom<<16;
				 fields[9+k*2+1] =fykom<<16;
			 }

		 }

		 void GetKickOffPositions(int[] fields, int role, boolean kickoff)
		 {
			 int fx = 5;
			 int fxkom = 12*96/24;
			 int fykom = 31*160/32;

			 if (fields[6] == 1)
			 	fykom = 160-fykom;

			 fields[9] =fxkom<<16;
			 fields[10]=fykom<<16;

			 int k=(fields[1]*5);

			 for(int n=0; n < 5; n++)
			 {
				 int knum = (k+n)*11;
				 byte max_players = _$44788[knum+0];

				 for(int i=0; i < max_players; i++)
				 {
					int axe = (fields[6] == 1)?((max_players-1-i)):i;
					int idx=_$44788[knum+i*2+1]-1;

					if (((idx != 9) && (idx != 10))	|| (kickoff == false))
					{
					 int fstep;
					 if((max_players & 1) != 0)
						fstep = 12-(max_players-1)/2*fx+axe*fx;
					 else
						fstep = 12+fx/2-(max_players/2)*fx+axe*fx;

					 if(( (n == 4) && (fields[0] != role)))
					 {
						 if(fstep > 12)
							fstep = 20;
						 else
						 	fstep = 4;
					 }
					 int fspan1;
 					 if(kickoff == true)
						 fspan1 = 29-(n*3);
					 else
						 fspan1 = 23-(n*2);

					 fxkom = fstep*96/24;
					 fykom = fspan1*160/32;
					}
					else if ((fields[0] == role))
					{
						if (idx == 10)
						{
							fxkom = 49;
							fykom = 80;
						}
						else
						{
							fxkom = 43;
							fykom = 83;
						}
					}
					else
					{
						if (idx == 9)
						{
							fxkom = 26;
							fykom = 84;
						}
						else
						{
							fxkom = 70;
							fykom = 84;
						}

					}

					 if (fields[6] == 1)
						 fykom = 160-fykom;

					 fields[9+idx*2+0] = fxkom<<16;
					 fields[9+idx*2+1] = fykom<<16;
				 }
			 }
		}
	};

	class Game extends FullCanvas implements Runnable
	{
	    private volatile Thread _$44506;

		private byte[] _$44507;
		private short[] _$44508;
		private byte[] _$44509;
		private byte[] _$44510;
		private short[] _$44511;
		private short[] _$44512;
		private short[] _$44513;
		private short[] _$44514;
		private short[] _$44515;
		private Image _$44516;
		private Image _$44517;
		private Image _$44518;
		private Image _$44519;
		private Image _$44520;

		private int[] _$44521;
		private byte[] _$44522;
		private int[] _$44523;
		public int[][] theTeams;		
		private int[][][] _$44525;
		private int[][] _$44526;
		private int[][] _$44527;
		private byte[][] _$44528;
		private int[][] _$44529;
		private int[] _$44530;
		private byte[] _$44531;
		private int[] _$44532;
		private byte[] _$44533;
		private int _$44534;
		private byte[] _$44535;
		private byte[] _$44536;
		private int[] _$44537;
		private int _$44538;
		private int _$44539;
		private int _$44540;
		private int _$44541;
		private int _$44542;
		private int _$44543;
		private int _$44544;
		private int _$44545;
		private int _$44546;
		private int _$44547;
		private int _$44548;
		private int _$44549;
		private int _$44550;
		private int _$44551;
		private int[][] _$44552;
		private int _$44553;
		private int _$44554;
		private int _$44555;
		private int _$44556;
		private int _$44557;
		private int _$44558;
		private int _$44559;
		private int _$44560;
		private int _$44561;
		private int _$44562;
		private int _$44563;
		private int _$44564;
		private byte[] _$44565;
		private int _$44566;
		private int _$44567;
		private byte[] _$44568;
		private byte[] _$44569;
		private int _$44570;
		public int[] rand_numbers;
		public int rand_index;
		private int _$44573;
		private int _$44574;
		private int _$44575;
		private int _$44576;
		private int _$44577;
		private int _$44578;
		public int matchTimerMinute;
		private int _$44580;
		private int _$44581;
		private int _$44582;
	}

}
