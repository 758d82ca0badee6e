import com.nokia.mid.ui.FullCanvas;
import javax.microedition.midlet.MIDlet;

public class Fifa extends MIDlet {
	class Game extends FullCanvas implements Runnable {

		private int sinTable[];
		private byte distanceTable[];
		private int tableA[][];
		private int tableB[][];
		private SmallMenuSystem menuSystem;

		private byte[] playerDataA;
		private byte[] playerDataB;
		private short[] convertedA;
		private short[] convertedB;
		private short[] convertedC;
		private int[] scratchPos;

		private int[][][] playerStates;
		private int[] ball;
		private int[][] focusPlayers;
		private byte[] actionParams;
		public int[][] theTeams;

		private int ballTimer;
		private int ballOwnerFlag;
		private int matchId;
		private int mode;
		private int pivotIndex;

		private int baseSpeed;
		private int sprintLimit;
		private int periodIndex;
		private int periodTicks;

		private int flagBits;
		private int passPending;
		private int[] statCounts;

		private int activeFlags;

		private int kickOffTeam;
		public Formation formationInst;

		void Team_SetState( int[] t , int state )
		{
			t[4] = state;
			t[5] = 0;
			int tidx = t[0];
			switch( state )
			{
			default: return;

			case 1:
				formationInst.GetKickOffPositions( t, kickOffTeam, true );
										// set positions
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 1 );
				}
				focusPlayers[tidx] = playerStates[tidx][10];
				break;

			case 2:
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				if( kickOffTeam == tidx ) {
					int dudeIdx = 8;
					int bestDist = Integer.MAX_VALUE;

					// nearest team mate more than 10 units away vertically from player 9
					for( int i = 0; i < 11; i++ ) {
						int dx = playerStates[tidx][i][0] -
								playerStates[tidx][9][0] >> 16;
						int dy = playerStates[tidx][i][1] -
								playerStates[tidx][9][1] >> 16;
						if( dy < 0 ) {
							dy = -dy;
						}

						int dst = dx * dx + dy * dy;
						if( dst < bestDist && dy > 10 ) {
							dudeIdx = i;
							bestDist = dst;
						}
					}

					setPlayerAction( playerStates[tidx][9], t, 0, 0, 3 );
					setPlayerAction( playerStates[tidx][10], t, 0, 0, 2 );
					playerStates[tidx][9][36] = dudeIdx;
					playerStates[tidx][10][36] = 9;
				}
				focusPlayers[tidx] = playerStates[tidx][10];
				break;

			case 3:
			{
				int x;
				if( playerStates[tidx][pivotIndex][0] < 44 * 65536 ) {
					x = 1;
				} else {
					x = 87;
				}

				int y = 1;
				if( t[6] == 1 ) {
					y = 144 - y;
				}
				x = x + 4 << 16;
				y = y + 8 << 16;
				setPlayerAction( playerStates[tidx][pivotIndex], t, x, y, 5 );
				playerStates[tidx][pivotIndex][4] -= pivotIndex;

				for( int i = 5; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, x, y, 5 );
					playerStates[tidx][i][4] -= i;
				}

				break;
			}

			case 0:
			{
										// set start-positions for tunnel
				formationInst.GetTunnelStartPositions( t );
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 0 );
					setPlayerPosition( playerStates[tidx][i],
							t[9 + i * 2 + 0], t[9 + i * 2 + 1] );
				}

										// set destination positions for tunnel
				formationInst.GetTunnelDestPositions( t );
				int start = t[0];

				for( int j = 0; j < 11; j++ ) {
					setPlayerTarget( playerStates[start][j],
							t[9 + j * 2 + 0], t[9 + j * 2 + 1] );
				}

				formationInst.GetKickOffPositions( t, kickOffTeam, true );
				focusPlayers[start] = playerStates[start][10];
				break;
			}

			case 4:
			{
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				break;
			}

			case 5:
			{
				formationInst.GetTunnelStartPositions( t );
										// set start-positions for tunnel
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 24 );
				}

				break;
			}

			case 7:
			{
				for( int i = 0; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
				}

				if( kickOffTeam == tidx ) {
					int psi = Team_FindPlayer( tidx, 5 );
					passPending = 0;
					setPlayerAction( playerStates[tidx][psi],
							t, ball[0], ball[1], 14 );
					focusPlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 8:
			{
				int team0 = (kickOffTeam << 1) + tidx;

				formationInst.GetKickOffPositions( t, kickOffTeam, false );

										// set positions
				for( int i = 1; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 5 );
				}

				if( kickOffTeam == tidx ) {
					passPending = 0;
					int dx = playerStates[tidx][0][34] << 18;
					int dy = ball[1] - dx;
					setPlayerAction( playerStates[tidx][0], t, ball[0], dy, 16 );
					focusPlayers[tidx] = playerStates[tidx][0];
				}

				break;
			}

			case 9:
			{
				int team0 = (kickOffTeam << 1) + tidx;

				int[] fa = tableA[ball[6]];
				int[] fb = tableB[ball[7]];
				for( int i = 0; i < 11; i++ ) {
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					if( kickOffTeam != tidx ) {
						applyOffset( scratchPos, 0 );
					}

					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( kickOffTeam == tidx )
				{
					int offX;
					if( ball[0] < 44 * 65536 )
						 offX = 12;
					else
						  offX = 76;

					int offY = 12;
					if( ball[1] > 72 * 65536 )
						 offY = 144 - offY;

					offX = offX + 4 << 16;
					offY = offY + 8 << 16;

					int psi = Team_FindPlayer( tidx, 5 );
					passPending = 0;
					setPlayerAction( playerStates[tidx][psi + 1], t,
							offX, offY, 5 );
					setPlayerAction( playerStates[tidx][psi], t,
							ball[0], ball[1], 25 );
					focusPlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 10:
			{
				int team0 = (kickOffTeam << 1) + tidx;

				formationInst.GetKickOffPositions( t, kickOffTeam, false );
										// set positions
				for( int i = 1; i < 11; i++ ) {
					setPlayerAction( playerStates[tidx][i], t,
							t[9 + i * 2 + 0], t[9 + i * 2 + 1], 5 );
				}

				if( kickOffTeam == tidx )
				{
					int offY = 123;
					if( t[6] == 1 ) {
						offY = 144 - offY;
					}

					passPending = 0;
					setPlayerAction( playerStates[tidx][0],
							t, 48 * 65536, offY + 8 << 16, 27 );
					focusPlayers[tidx] = playerStates[tidx][0];
				}

				break;
			}

			case 11:
			{
				int team0 = (kickOffTeam << 1) + tidx;

				int[] fa = tableA[ball[6]];
				int[] fb = tableB[ball[7]];
				for( int i = 0; i < 11; i++ )
				{
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					if( kickOffTeam != tidx ) {
						applyOffset( scratchPos, 0 );
					}

					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( kickOffTeam == tidx )
				{
					int psi = Team_FindPlayer( tidx, 5 );
					passPending = 0;
					setPlayerAction( playerStates[tidx][psi],
							t, ball[0], ball[1], 29 );
					focusPlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}

			case 12:
			{
				int team0 = (kickOffTeam << 1) + tidx;

				int[] fa = tableA[ball[6]];
				int[] fb = tableB[ball[7]];
				for( int i = 0; i < 11; i++ )
				{
					scratchPos[0] = fa[( i << 2 ) + team0];
					scratchPos[1] = fb[( i << 2 ) + team0];
					applyOffset( scratchPos, 1 );
					setPlayerAction( playerStates[tidx][i], t,
							scratchPos[0], scratchPos[1], 5 );
				}

				if( kickOffTeam == tidx )
				{
					int psi = Team_FindPlayer( tidx, 9 );
					setPlayerAction( playerStates[tidx][psi],
							t, ball[0], ball[1], 31 );
					focusPlayers[tidx] = playerStates[tidx][psi];
				}

				break;
			}
			}
		}

		void Team_SetKickOffPos( int[] t )
		{
			formationInst.GetKickOffPositions( t, kickOffTeam, true );
			t[5] = 0;
			int tidx = t[0];
			for( int i = 0; i < 11; i++ )
			{
				setPlayerPosition( playerStates[tidx][i],
						t[9 + i * 2 + 0], t[9 + i * 2 + 1] );
				setPlayerAction( playerStates[tidx][i], t, 0, 0, 4 );
			}
		}

		void Player_Init( int[] pl , int[] t , int idx )
		{
			// clear whole playerstate (40 ints)
			for( int j = 0; j < 40; j++ ) {
				pl[j] = 0;
			}

			pl[11] = idx;
			pl[18] = t[6];
// 1 : bitmask
			pl[5] = 1 << ( 10 - idx ) * 2 + t[0];
			if( pl[18] == 1 ) {
				int mirror = 0;
			} else {
				int mirror = 128;
			}

			pl[33] = 0;
			if( pl[18] == 1 ) {
				pl[34] = 1;
			} else {
				pl[34] = -1;
			}
		}

		private void setPlayerAction( int[] pl, int[] ownerTeam, int x, int y, int action )
		{
			int idx = ownerTeam[0];
			if( idx == 0 && ( action == 20 || action == 21 ) )
			{
				action = 12;
			}

			if( action == -1 )
			{
				action = 4;
			}

			int effectId = action * 3;
			idx = pl[11];
			pl[9] = action;
			pl[17] = actionParams[effectId + 0];
			pl[16] = actionParams[effectId + 1];
			pl[10] = actionParams[effectId + 2];
			pl[28] = 0;

			switch( action )
			{
			default: return;

			case 5:
				setPlayerTarget( pl, x, y );
				return;

			case 14:

				setPlayerTarget( pl, x, y );
				return;

			case 24:
				setPlayerTarget( pl, x, y );
				return;

			case 25:
				setPlayerTarget( pl, x, y );
				return;

			case 27:
				setPlayerTarget( pl, x, y );
				return;

			case 29:
				setPlayerTarget( pl, x, y );
				return;

			case 31:
				setPlayerTarget( pl, x, y );
				return;

			case 1:
				setPlayerTarget( pl, ownerTeam[9 + idx * 2 + 0],
						ownerTeam[9 + idx * 2 + 1] );
				return;

			case 18:

				setPlayerTarget( pl, ball[0], ball[1] );
				return;

			case 16:
				setPlayerTarget( pl, x, y );
				return;

			case 9:
				pl[27] = baseSpeed * 2;
				activeFlags &= ~pl[5];
				return;

			case 10:
			{
				pl[27] = 0;       // speed
				pl[39] = 0;
				pl[4] = 10000;
				pl[36] = -1;
				pl[2] = 0;
				idx = ownerTeam[0];
				if( idx == 0 )
				{
					flagBits &= -17;
					pl[17] = 0;
					activeFlags &= ~pl[5];
					pl[3] = 0;
				}
				else
				{
					pl[3] = pl[34] * pl[45] << 9;
					activeFlags |= pl[5];
				}

				pl[31] = 0;
// set direction
				pl[32] = ( pl[34] * 3 << 16 );

				if( pl[18] == 0 )
				{
					pl[35] = 16;
					pl[26] = 4; // change stopsprite
				}
				else
				{
					pl[26] = 0; // change stopsprite
					pl[35] = 0;
				}

				return;
			}

			case 12:
			{
				idx = ownerTeam[0];
				if( idx == 0 )
				{
					pl[4] = 10000;
					flagBits &= -17;
					pl[17] = 0;
					activeFlags &= ~pl[5];
					pl[2] = 0;
					pl[3] = 0;

					if( pl[18] == 0 )
					{
						pl[35] = 16;
						pl[26] = 4; // change stopsprite
					}
					else
					{
						pl[26] = 0; // change stopsprite
						pl[35] = 0;
					}

					return;
				}

				int shift = idx ^ 1;
				int[] focusPlayer = focusPlayers[shift];
				if(( activeFlags & focusPlayer[5] ) != 0 )
				{
					x = focusPlayer[0] + (focusPlayer[2] << 4);
					y = focusPlayer[1] + (focusPlayer[3] << 4);
				}
				else
				{
					x = focusPlayer[0]; y = focusPlayer[1]; }

				pl[23] = focusPlayer[35];
				setPlayerTarget( pl, x, y );

				return;
			}

			case 15:
				pl[27] = sprintLimit;
				activeFlags &= ~pl[5];
				if( pl[0] < 44 * 65536 ) {
					pl[35] = 8; // orientation
				}
				else
					 pl[35] = 24; // orientation
				return;

			case 30:
				pl[27] = sprintLimit;
				ownerTeam[5]++;
				activeFlags &= ~pl[5];
				return;

			case 32:
				ownerTeam[5]++;
				activeFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 17:
				pl[27] = sprintLimit;
				activeFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 26:
				pl[27] = sprintLimit;
				activeFlags &= ~pl[5];
				if( pl[0] < 44 * 65536 )
				{
					pl[35] = 8; // orientation
				}
				else
				{
					pl[35] = 24; // orientation
				}
				return;

			case 28:
				pl[27] = sprintLimit;
				activeFlags &= ~pl[5];
				if( pl[18] == 0 )
				{
					pl[35] = 16; // orientation
				}
				else
				{
					pl[35] = 0;
				}
				return;

			case 20:
				x = ball[0];
				y = ball[1];
				// aim ahead of a moving ball
				if( ball[8] == 0 )
				{
					x += ball[3] << 2;
					y += ball[4] << 2;
				}

				setPlayerTarget( pl, x, y );

				pl[4] = 100;
				pl[23] = 10000 * 4; // stopdistance
				pl[27] = 8; // speed
				return;

			case 21:
			{
				int[] focusPlayer = focusPlayers[ownerTeam[0] ^ 1];
				if(( activeFlags & focusPlayer[5] ) != 0 )
				{
					x = focusPlayer[0] + (focusPlayer[2] << 4);
					y = focusPlayer[1] + (focusPlayer[3] << 4);
				}
				else
				{
					x = focusPlayer[0]; y = focusPlayer[1]; }

				setPlayerTarget( pl, x, y );

				pl[4] = 100;
				pl[23] = 10000 * 4; // stopdistance
				pl[27] = 8; // speed
				return;
			}

			case 4:
				ownerTeam[5]++;
				activeFlags &= ~pl[5];
				return;

			case 22:

				pl[28] = ( baseSpeed >> 1 ) -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				activeFlags &= ~pl[5];
				return;

			case 23:

				pl[28] = ( baseSpeed >> 1 ) -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				activeFlags &= ~pl[5];
				return;

			case 34:

				pl[28] = baseSpeed -
							(( 1 - menuSystem.gdDifficulty ) * baseSpeed >> 2 );
				activeFlags &= ~pl[5];
				return;

			case 33:

				activeFlags |= pl[5];
// physics
				int sinPos = pl[35] << 3;
				pl[2] = sinTable[sinPos];
				pl[2] = (pl[2] * pl[45]) >> 8;
				pl[3] = sinTable[( sinPos + 64 ) & 0xff];
				pl[3] = (pl[3] * pl[45]) >> 8;

				pl[28] = pl[4] = baseSpeed * 3 >> 2;
				return;

			case 13:

				activeFlags &= ~pl[5];
				return;

			case 19:

				activeFlags &= ~pl[5];
				return;

			}
		}

		private void setPlayerPosition( int[] pl, int x, int y )
		{
			pl[0] = x;
			pl[1] = y;
		}

		private void setPlayerTarget( int[] pl, int x, int y )
		{
			int mapX = ( x - pl[0]) >> 16;
			int mapY = ( y - pl[1]) >> 16;
			int dist = mapX * mapX + mapY * mapY;
			if( dist > 16383 ) {
				dist = 16383;
}

			int entry = distanceTable[dist >> 3] & 255;
			int angle = atanRout( mapX, mapY );
			pl[4] = ( entry * pl[46] ) >> 8;
			pl[2] = sinTable[angle] * pl[45] >> 7;
			pl[3] = sinTable[( angle + 64 ) & 255] * pl[45] >> 7;
			pl[35] = (( angle + 16 ) & 224) >> 3;
			activeFlags |= pl[5];
		}

		boolean Player_Shoot( int[] pl , int team , boolean active )
		{
			int dx = 48 - ( pl[0] >> 16 );
			if( dx > 0 ) {
				dx += 10;
			} else {
				dx -= 10;
}

			int dy;
			if( pl[18] == 0 ) {
				dy = 8 - ( pl[1] >> 16 );
			} else {
				dy = 152 - ( pl[1] >> 16 );
}

			int angle = atanRout( dx, dy );
			int diff = angle - ( pl[35] << 3 );
			if( diff < 0 ) {
				diff = -diff;
			}

			if( diff > 128 ) {
				diff = 256 - diff;
			}

			if( diff > 48 )
			{
				if( active ) {
					return false;
				}

				angle = pl[35] << 3;
			}
			else
			{
				statCounts[4 + team]++;
			}

			ball[3] = sinTable[angle] * pl[43] >> 6;
			ball[4] = sinTable[( angle + 64 ) & 255] * pl[43] >> 6;
			ballTimer = 5;
			ballOwnerFlag = pl[5];
			pl[13] = 0;
			ball[8] = 0;
			statCounts[2 + team]++;
			return true;
		}

		void Player_Kick( int[] pl , int angle )
		{
			ball[3] = sinTable[angle] << 1;
			ball[4] = sinTable[( angle + 64 ) & 255] << 1;
			ballTimer = 5;
			ballOwnerFlag = pl[5];
			pl[13] = 0;
			ball[8] = 0;
		}

		void Player_Tap( int[] pl , int team )
		{
			int[] target = playerStates[team][pl[36]];
			int x = ( target[0] - ball[0]) >> 16;
			int y = ( target[1] - ball[1]) >> 16;
			Player_Kick( pl, atanRout( x, y ));
			ball[9] = 1;
		}

		void Player_Pass( int[] pl , int team , int power )
		{
			int[] target = playerStates[team][pl[36]];
			int x = ( target[0] - ball[0]) >> 16;
			int y = ( target[1] - ball[1]) >> 16;
			int angle = atanRout( x, y );
			ball[3] = sinTable[angle] * power >> 4;
			ball[4] = sinTable[( angle + 64 ) & 255] * power >> 4;
			setPlayerAction( target, theTeams[team], 0, 0, 9 );
			ballTimer = 5;
			ballOwnerFlag = pl[5];
			pl[13] = 0;
			ball[8] = 0;
			ball[9] = 1;
		}

		public void addSprites() { }

		public void spritesOff() { }

		public void copyPlayerStats( byte[] src , int teamIdx , byte[] lineup , int idx , boolean adjust )
		{
			int count = teamIdx * 339;
			theTeams[idx][1] = src[count + 0];
			theTeams[idx][2] = src[count + 1];

			int tiredness;
			if( idx == 0 ) {
				tiredness = (menuSystem.gdDifficulty - 1) * 8;
			} else {
// calculate teameffect of team 1 relative to team 0
				if( adjust )
				{
					int bonus = theTeams[1][8] - theTeams[0][8];
					theTeams[1][2] += bonus;

					if( theTeams[1][2] < 0 ) {
						theTeams[1][2] = 0;
					}

					if( theTeams[1][2] > 10 ) {
						theTeams[1][2] = 10;
					}
				}

				tiredness = 0;
			}
			count += 9;
			int viewport[][] = playerStates[idx];

			for( int j = 0; j < 11; j++ )
			{
				viewport[j][40] = count + lineup[j] * 22;
				viewport[j][41] = src[count + lineup[j] * 22 + 16];
				viewport[j][42] = (src[count + lineup[j] * 22 + 18] >> 4) & 15;
				viewport[j][43] = 160 + (((src[count + lineup[j] * 22 + 18] & 15) << 7) / 10);
				viewport[j][44] = (src[count + lineup[j] * 22 + 19] >> 4) & 15;
				viewport[j][45] = 128 + (((src[count + lineup[j] * 22 + 19] & 15) << 5) / 10);
				viewport[j][45] -= tiredness;
				viewport[j][43] -= tiredness;
				viewport[j][46] = 32768 / viewport[j][45];
				viewport[j][47] = 64 + (((src[count + lineup[j] * 22 + 20] >> 4) & 15) << 7) / 10;
				viewport[j][48] = src[count + lineup[j] * 22 + 20] & 15;
			}
		}

		public void startMatch(int history, byte[] packed, int home, int away, byte[] match, byte[] homeName, int awayName)
		{
			int stats = home * 339;
			int parts = away * 339;
			if( awayName == 0 )
			{
				int first = stats;
				int second = parts;
			}
			else
			{
				int first = parts;
				int second = stats;
			}

			for( int i = 0; i < 12; i++ ) {
				statCounts[i] = 0;
			}

			matchId = history;
			periodIndex = 0;
			periodTicks = 0;

			mode = awayName;
			theTeams[0][8] = 0;
			theTeams[1][8] = 0;

			int offset1 = packed[stats + 2];
			int offset3 = packed[parts + 3];
			if( offset1 == offset3 ) {
				offset3 = packed[parts + 2];
			}
			if( offset1 == offset3 ) {
				offset1 = packed[stats + 3];
			}

			ConvertPlayerData( convertedA, playerDataA, playerDataB, offset1, 0 );
			ConvertPlayerData( convertedB, playerDataA, playerDataB, offset3, 1 );
			ConvertPlayerData( convertedC, playerDataA, playerDataB, 4, 1 );
		}

		public void calcFormationForMenu( int ofs )
		{
			theTeams[2][1] = ofs;
			theTeams[2][6] = 0;
			formationInst.GetKickOffPositions( theTeams[2], 0, false );
		}
	}

}
