package com.ralvolia.utopiaid;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * In UtopiAid, each country has a misery level represented by a number in the
 * square. The player tries to get all countries down to a misery level of
 * zero. Pushing a country decreases misery in itself and its neighboring
 * countries. The neighbor to the north is the country above, unless there are
 * no countries there, in which case it wraps around to the bottom (south) of
 * the board. Similarly for the other neighbors. So the leftmost country in
 * each row has the rightmost as a neighbor, the upper row of the board has the
 * bottom row as its northern neighbor etc.
 */
public class UtopiAid extends JApplet implements ActionListener {

	private static final long serialVersionUID = 1L;

	// directions constant values
	private static final int[] NORTH = { -1, 0 };
	private static final int[] SOUTH = { 1, 0 };
	private static final int[] EAST = { 0, 1 };
	private static final int[] WEST = { 0, -1 };

	// game variables
	private int columns;
	private int rows;
	private int score;
	private int totalMiseryLevel;
	private int bestScore;

	private JLabel scoreText;
	private JLabel miseryLvlText;
	private JLabel bestScoreText;
	private JLabel wonLabel;

	private JButton undoButton;
	private JButton redoButton;
	private JButton startOverButton;

	private Country countries[][];
	private GameState undoList;
	private GameState redoList;

	@Override
	public void init() {
		super.init();

		String paramColumns;
		String paramRows;

		try {
			UIManager.setLookAndFeel(new MetalLookAndFeel());
		} catch (UnsupportedLookAndFeelException e) {
			e.printStackTrace();
		}

		paramColumns = getParameter("COLUMNS");
		paramRows = getParameter("ROWS");

		// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
		// parameter, so the board falls back to 4 columns by 6 rows.
		try {
			this.columns = Integer.parseInt(paramColumns);
		} catch (NumberFormatException nfe) {
			this.columns = 4;
		}

		try {
			this.rows = Integer.parseInt(paramRows);
		} catch (NumberFormatException nfe) {
			this.rows = 6;
		}

		this.countries = new Country[this.rows][this.columns];
		// Starting at Integer.MAX_VALUE makes the first win always record a best score.
		this.bestScore = Integer.MAX_VALUE;

		// --- setup the game board ---
		setupGameBoard();

	}

	/**
	 * This method sets up the game board
	 */
	private void setupGameBoard() {
		JPanel mainPanel = new JPanel();
		JPanel bottomPanel;
		JLabel scoreLabel;
		JLabel bestScoreLabel;
		JLabel totMiseryLabel;
		JPanel topPanel;

		mainPanel.setLayout(new BorderLayout());
		this.startOverButton = new JButton("Start Over");
		this.startOverButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				for (Country[] row : UtopiAid.this.countries) {
					for (Country c : row)
						c.resetMiseryLevel();
				}

				UtopiAid.this.score = 0;
				UtopiAid.this.scoreText.setText("" + UtopiAid.this.score);
				UtopiAid.this.undoList.clear();
				UtopiAid.this.redoList.clear();
				UtopiAid.this.undoButton.setEnabled(false);
				UtopiAid.this.redoButton.setEnabled(false);
				UtopiAid.this.totalMiseryLevel = currentMisery();
				UtopiAid.this.miseryLvlText.setText("" + UtopiAid.this.totalMiseryLevel);
				UtopiAid.this.wonLabel.setText("           ");
				// Buttons disabled by gameWon are enabled again here.
				countriesEnabled(true);
			}
		});

		this.undoButton = new JButton("Undo");
		this.undoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (undoList.size > 0) {
					int[][] lastState = undoList.remove();
					// The board is saved onto the redo list before lastState overwrites it, so
					// redo can return to it.
					redoList.add(getGameState());
					UtopiAid.this.redoButton.setEnabled(true);

					for (int i = 0; i < UtopiAid.this.rows; i++)
						for (int j = 0; j < UtopiAid.this.columns; j++)
							UtopiAid.this.countries[i][j].setMiseryLevel(lastState[i][j]);
					UtopiAid.this.totalMiseryLevel = currentMisery();
					UtopiAid.this.miseryLvlText.setText("" + UtopiAid.this.totalMiseryLevel);
				}

				if (undoList.size == 0)
					UtopiAid.this.undoButton.setEnabled(false);
			}

		});
		this.undoButton.setEnabled(false);

		this.redoButton = new JButton("Redo");
		this.redoButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (redoList.size > 0) {
					int[][] lastState = redoList.remove();
					undoList.add(getGameState());
					UtopiAid.this.undoButton.setEnabled(true);

					for (int i = 0; i < UtopiAid.this.rows; i++)
						for (int j = 0; j < UtopiAid.this.columns; j++)
							UtopiAid.this.countries[i][j].setMiseryLevel(lastState[i][j]);
					UtopiAid.this.totalMiseryLevel = currentMisery();
					UtopiAid.this.miseryLvlText.setText("" + UtopiAid.this.totalMiseryLevel);
				}

				if (redoList.size == 0)
					UtopiAid.this.redoButton.setEnabled(false);
			}

		});
		this.redoButton.setEnabled(false);

		scoreLabel = new JLabel("Score (smaller is better): ");
		bestScoreLabel = new JLabel("Best Score: ");
		totMiseryLabel = new JLabel("Current Total Misery: ");
		topPanel = new JPanel();
		bottomPanel = new JPanel();
		this.scoreText = new JLabel();
		this.miseryLvlText = new JLabel();
		this.bestScoreText = new JLabel("---");
		this.wonLabel = new JLabel("         ");
		this.wonLabel.setForeground(Color.GREEN);

		// add the JLabels to the top and bottom panels
		topPanel.add(this.startOverButton);
		topPanel.add(this.undoButton);
		topPanel.add(this.redoButton);
		topPanel.add(scoreLabel);
		topPanel.add(this.scoreText);
		bottomPanel.add(this.wonLabel);
		bottomPanel.add(totMiseryLabel);
		bottomPanel.add(this.miseryLvlText);
		bottomPanel.add(bestScoreLabel);
		bottomPanel.add(this.bestScoreText);

		// add both panels to mainPanel
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		mainPanel.add(initAndAddCountries(), BorderLayout.CENTER);

		// add mainPanel to the applet
		add(mainPanel);

		// Both lists start as empty heads with size 0.
		this.undoList = new GameState(null);
		this.redoList = new GameState(null);
	}

	/**
	 * This method initializes JButtons into an array to form the game board
	 * 
	 * @return The panel holding the game board
	 */
	private JPanel initAndAddCountries() {
		JPanel gameBoard = new JPanel();
		// set layout of game board
		gameBoard.setLayout(new GridLayout(this.rows, this.columns));

		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.columns; j++) {
				this.countries[i][j] = new Country(i, j);
				this.countries[i][j].addActionListener(this);
				this.totalMiseryLevel += (i + j) % 10;
			}
		}

		// Neighbors are linked in a second pass because getNeighbor needs every country in the
		// array to exist already.
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.columns; j++)
				this.countries[i][j].setNeighbors(neighborsOf(this.countries[i][j]));
		}

		// Countries are added in row-major order, which is the order GridLayout fills its cells.
		for (Country[] row : this.countries)
			for (Country c : row)
				gameBoard.add(c);

		this.totalMiseryLevel = currentMisery();
		this.miseryLvlText.setText("" + this.totalMiseryLevel);
		return gameBoard;
	}

	/**
	 * This computes the current total misery of all the countries combined.
	 * 
	 * @return Current total misery level
	 */
	private int currentMisery() {
		int total = 0;

		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.columns; j++)
				total += this.countries[i][j].miseryLevel;

		return total;
	}

	/**
	 * This method returns an array of the neighboring countries of the country
	 * passed in.
	 * 
	 * @return Returns an array containing reference to the neighbors of a
	 *         country.
	 */
	private Country[] neighborsOf(Country country) {
		Country[] neighbors = new Country[4];

		neighbors[0] = getNeighbor(country, NORTH);
		neighbors[1] = getNeighbor(country, WEST);
		neighbors[2] = getNeighbor(country, SOUTH);
		neighbors[3] = getNeighbor(country, EAST);

		return neighbors;
	}

	/**
	 * This method returns a reference to a specific neighbor of the country
	 * passed in, wrapping around the edges of the board.
	 */
	private Country getNeighbor(Country c, int direction[]) {
		// Adding rows or columns before the modulo keeps the index non-negative, because Java's %
		// keeps the sign of the dividend. For example, with 6 rows, row 0 going NORTH gives (0 + 6
		// - 1) % 6 = 5, the bottom row. With fewer than 3 rows or columns, two directions can give
		// the same country, and with 1 the country is its own neighbor.
		return this.countries[(c.row + this.rows + direction[0]) % this.rows][(c.column + this.columns + direction[1])
				% this.columns];
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// The snapshot is taken before the aid, so undo restores the board as it was before the
		// press. A new move drops the redo history.
		undoList.add(getGameState());
		redoList.clear();

		Country c = (Country) e.getSource();
		c.recieveAid();

		++this.score;
		this.scoreText.setText("" + this.score);
		this.undoButton.setEnabled(true);
		this.redoButton.setEnabled(false);

		this.totalMiseryLevel = currentMisery();
		this.miseryLvlText.setText("" + this.totalMiseryLevel);

		if (this.totalMiseryLevel == 0) {
			gameWon();
		}

	}

	/**
	 * Method called when all countries on the board have misery levels of 0.
	 */
	private void gameWon() {
		this.wonLabel.setText("Congratulations! You won!!!");
		countriesEnabled(false);
		this.undoButton.setEnabled(false);
		this.redoButton.setEnabled(false);

		if (this.bestScore > this.score) {
			this.bestScore = this.score;
			this.bestScoreText.setText("" + this.score);
		}
	}

	private void countriesEnabled(boolean b) {
		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.columns; j++)
				this.countries[i][j].setEnabled(b);
	}

	private int[][] getGameState() {
		int[][] miseryState = new int[this.rows][this.columns];

		for (int i = 0; i < this.rows; i++)
			for (int j = 0; j < this.columns; j++)
				miseryState[i][j] = this.countries[i][j].miseryLevel;

		return miseryState;
	}

	/**
	 * Besides the button behaviour, each button also remembers where it is
	 * placed with respect to the board. It also remembers its neighboring
	 * countries. Finally, it has the behaviour of making all its neighbors
	 * become highlighted when the mouse moves over it.
	 */
	private class Country extends JButton implements MouseListener {
		private static final long serialVersionUID = 1L;
		private int miseryLevel;
		private int row = 0;
		private int column = 0;
		/**
		 * Slots 0 to 3 hold the neighbors in north, west, south, east order, and slot 4 holds the
		 * country itself, so one pass over region covers the whole pressed area.
		 */
		private Country[] region = new Country[5];

		/**
		 * The constructor method sets the values of the instance variables.
		 * The initial misery level of a country is (row + column) % 10, so it
		 * is never greater than 9.
		 * 
		 * @param row
		 *            Which row in the game board the button is in
		 * @param column
		 *            Which column in the game board the button is in
		 */
		private Country(int row, int column) {
			super();

			this.miseryLevel = (row + column) % 10;
			this.setText("" + this.miseryLevel);

			this.row = row;
			this.column = column;
			this.region[4] = this;
			setCountryColor(this);
			this.addMouseListener(this);
			setOpaque(true);
		}

		/**
		 * Assigns the neighboring countries of this button
		 * 
		 * @param neighbors
		 *            An array containing the neighboring countries.
		 */
		private void setNeighbors(Country[] neighbors) {
			for (int i = 0; i < 4; i++)
				this.region[i] = neighbors[i];
		}

		/**
		 * Provides the behaviour when the button is "pressed".
		 */
		private void recieveAid() {
			// Counts the region members with misery above zero before any level changes, so each
			// zero becomes that count. For example, levels 0, 2, 1, 0, 3 give a count of 3 and end
			// as 3, 1, 0, 3, 2. A country listed twice in region is counted and changed twice.
			int regionMisery = 0;

			for (Country c : this.region)
				regionMisery += (c.miseryLevel > 0) ? 1 : 0;

			for (Country c : this.region) {
				if (c.miseryLevel > 0)
					c.miseryLevel--;
				else
					c.miseryLevel = regionMisery;

				c.setText(c.miseryLevel + "");
				setCountryColor(c);
			}

		}

		private void setCountryColor(Country c) {
			// Red rises and green falls by 25 per misery level. Level 0 gives (0, 255, 0) and
			// level 9 gives (225, 30, 0).
			c.setBackground(new Color((c.miseryLevel % 10) * 25, 255 - ((c.miseryLevel % 10) * 25), 0));
		}

		/**
		 * Sets the misery level of the country, and the displayed value on the
		 * button to its default setting (i.e. (row + column) % 10)
		 */
		private void resetMiseryLevel() {
			this.miseryLevel = (this.row + this.column) % 10;
			setCountryColor(this);
			this.setText(this.miseryLevel + "");
		}

		/**
		 * Sets the misery level of the country, and the displayed value on the
		 * button to the value passed in.
		 * 
		 * @param misery
		 *            The misery level of the country.
		 */
		private void setMiseryLevel(int misery) {
			this.miseryLevel = misery;
			this.setText(misery + "");
			setCountryColor(this);
		}

		@Override
		/**
		 * Provides the functionality to make a country button's 5 regions
		 * highlighted when the mouse is over any of the 5 of them.
		 */
		public void mouseEntered(MouseEvent e) {
			Country country = (Country) e.getComponent();
			// Each channel is brightened by 50 and capped at 255. For example, red 225 becomes
			// 255.
			for (Country c : country.region)
				c.setBackground(
						new Color((c.getBackground().getRed() + 50 > 255) ? 255 : c.getBackground().getRed() + 50,
								(c.getBackground().getGreen() + 50 > 255) ? 255 : c.getBackground().getGreen() + 50,
								(c.getBackground().getBlue() + 50 > 255) ? 255 : c.getBackground().getBlue() + 50));
		}

		@Override
		/**
		 * Provides the functionality to make a country button's 5 regions
		 * return to their normal (unhighlighted) colour when the mouse exits
		 * any of the 5 of them.
		 */
		public void mouseExited(MouseEvent e) {
			Country country = (Country) e.getComponent();
			// Colors are recomputed from the misery level rather than darkened by 50, so the
			// capping on entry leaves no lasting drift.
			for (Country c : country.region)
				setCountryColor(c);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			// do nothing
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// do nothing
		}
	}

	/**
	 * Linked stack whose head node holds the oldest state. add appends at the tail and remove
	 * takes the tail, so the newest state comes back first. Only the head's size is kept up to
	 * date. Both helpers recurse once per stored state.
	 */
	private class GameState {
		private GameState next;
		private int[][] state;
		private int size = 0;

		/**
		 * A null state makes an empty list with size 0.
		 */
		public GameState(int[][] state) {
			super();
			this.state = state;
			this.next = null;

			if (state != null)
				size++;
		}

		public void clear() {
			this.state = null;
			this.next = null;
			size = 0;
		}

		public void add(int[][] state) {
			if (this.state == null) {
				this.state = state;
				size++;
				return;
			}

			addHelper(this, state);
			size++;
		}

		private void addHelper(GameState list, int[][] state) {
			if (list.next == null) {
				list.next = new GameState(state);
				return;
			}

			addHelper(list.next, state);
		}

		public int[][] remove() {
			if (size == 0)
				return null;

			size--;

			// With one state left it sits in the head, which is emptied rather than unlinked.
			if (size == 0) {
				int[][] s = this.state;
				this.state = null;
				return s;
			}

			return removeHelper(this);
		}

		private int[][] removeHelper(GameState list) {

			if (list.next.next == null) {
				int[][] s = list.next.state;
				list.next = null;
				return s;
			}

			return removeHelper(list.next);
		}
	}
}
