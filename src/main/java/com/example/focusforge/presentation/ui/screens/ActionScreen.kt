/*
 * Renders a village screen: a 5×5 isometric tile grid drawn on a Canvas, and a panel for building
 * on or upgrading the selected tile. Tiles and resource totals come from flows on AppViewModel;
 * the screen only reads them and sends actions back through buildOrUpgrade and getBuildingCost. A
 * tap is matched to the nearest tile centre using the same projection the drawing uses, and it
 * writes the remembered selection pair. That pair drives the tile highlight and which panel is
 * shown. Buildings are drawn from plain quadrilaterals and triangles by the private isometric
 * helpers.
 */
package com.example.focusforge.presentation.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.example.focusforge.presentation.viewmodel.AppViewModel

/**
 * Root composable. The selection pair is the only local state. Everything else is recomputed from
 * the view model on each recomposition, so a new tiles emission updates the map and panel without
 * any extra wiring.
 */
@Composable
fun ActionScreen(viewModel: AppViewModel = hiltViewModel()) {
    // Both flows start from placeholders, an empty list and null, so the first frame draws a bare
    // grid and zero resources before real data arrives.
    val tiles by viewModel.tiles.collectAsState(initial = emptyList())
    val userData by viewModel.userData.collectAsState(initial = null)
    
    // -1 means nothing is selected. The tap handler always sets X and Y together, so the two are
    // -1 at the same time or valid at the same time.
    var selectedX by remember { mutableStateOf(-1) }
    var selectedY by remember { mutableStateOf(-1) }

    // A missing user record shows as 0 for every resource rather than hiding the stats row.
    val currentWood = userData?.wood ?: 0
    val currentStone = userData?.stone ?: 0
    val currentGold = userData?.gold ?: 0

    // Null when nothing is selected or when no tile record exists at the selected coordinate; the
    // panel below treats null the same as "Empty".
    val selectedTile = tiles.find { it.x == selectedX && it.y == selectedY }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Screen Title
        CenterAlignedTopAppBar(
            title = { Text("🏗️ Construct Village", fontWeight = FontWeight.Bold) },
            colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.Transparent,
                titleContentColor = MaterialTheme.colorScheme.primary
            )
        )

        // Stats Element
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.5f))
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                Text(text = "🪵 $currentWood Wood", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(text = "🪨 $currentStone Stone", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(text = "🪙 $currentGold Gold", fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Transaction Messages
        viewModel.transactionMessage?.let { message ->
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 8.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
            ) {
                Text(
                    text = message,
                    modifier = Modifier.padding(10.dp).fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }

        // Village Grid Map Panel
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1.2f)
                .background(Color(0xFF1E293B), RoundedCornerShape(16.dp))
                .padding(8.dp),
            contentAlignment = Alignment.Center
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // Hit-testing redoes the drawing's projection. Here size is the integer
                        // pixel size of the pointer input area, hence toFloat. The key is Unit, so
                        // this block is not restarted on recomposition, but it reads size at each
                        // tap and so follows canvas resizes.
                        detectTapGestures { offset ->
                            val canvasWidth = size.width.toFloat()
                            val canvasHeight = size.height.toFloat()
                            
                            // Center grid coordinate layout in isometric viewport projection
                            val centerX = canvasWidth / 2f
                            // The grid origin sits at one fifth of the height, because the diamond
                            // fans downward as x+y grows. With a 400×500 canvas, tile (0,0) is
                            // centred at (200,100) and tile (4,4) at (200,280).
                            val centerY = canvasHeight / 5f
                            
                            // These must equal the drawing block's tileW and tileH, or taps would
                            // select tiles other than the ones under the finger.
                            val tileW = 90f
                            val tileH = 45f

                            var targetX = -1
                            var targetY = -1
                            // Starts at the largest float so the first tile examined always
                            // becomes the current best.
                            var minDist = Float.MAX_VALUE

                            // Brute force over all 25 tiles. No inverse projection is used, so the
                            // nearest centre wins even between diamonds.
                            for (x in 0 until 5) {
                                for (y in 0 until 5) {
                                    // Isometric projection: each step in x moves 45 px right and
                                    // 22.5 px down, each step in y moves 45 px left and 22.5 px
                                    // down. For example, (2,1) on a 400×500 canvas lands at
                                    // (245,167.5).
                                    val screenX = centerX + (x - y) * (tileW / 2f)
                                    val screenY = centerY + (x + y) * (tileH / 2f)

                                    // Squared Euclidean distance, with no square root; only the
                                    // ordering and the threshold below use it.
                                    val distance = (offset.x - screenX) * (offset.x - screenX) + 
                                                   (offset.y - screenY) * (offset.y - screenY)

                                    // Strict less-than, so on an exact tie the tile visited first,
                                    // lower x and then lower y, keeps the selection.
                                    if (distance < minDist) {
                                        minDist = distance
                                        targetX = x
                                        targetY = y
                                    }
                                }
                            }

                            // Matching proximity threshold in pixels
                            if (minDist < 3000f) {
                                // minDist is squared, so 3000 admits taps within about 54.8 px of
                                // a centre. A tap farther from every tile leaves the previous
                                // selection unchanged instead of clearing it.
                                selectedX = targetX
                                selectedY = targetY
                            }
                        }
                    }
            ) {
                // Drawing-side projection. It must stay identical to the tap handler's constants
                // and formulas above.
                val canvasWidth = size.width
                val canvasHeight = size.height
                
                val centerX = canvasWidth / 2f
                val centerY = canvasHeight / 5f
                
                val tileW = 90f
                val tileH = 45f

                // Tiles are painted x-major, then y, and each building is drawn right after its
                // own diamond. Anything drawn for a later tile paints over earlier shapes where
                // they overlap.
                for (x in 0 until 5) {
                    for (y in 0 until 5) {
                        val screenX = centerX + (x - y) * (tileW / 2f)
                        val screenY = centerY + (x + y) * (tileH / 2f)
                        // Reads the selection state, so a tap that changes it triggers a redraw of
                        // the canvas.
                        val isSelected = (x == selectedX && y == selectedY)
                        
                        // Linear search per cell, 25 searches per frame. A coordinate with no
                        // record draws as an empty spot.
                        val tileData = tiles.find { it.x == x && it.y == y }
                        
                        // 1. Draw isometric ground tile diamond
                        val path = Path().apply {
                            // Diamond vertices: top, right, bottom, left. A 90×45 diamond centred
                            // on the projected point makes neighbouring tiles share edges exactly.
                            moveTo(screenX, screenY - tileH / 2f)
                            lineTo(screenX + tileW / 2f, screenY)
                            lineTo(screenX, screenY + tileH / 2f)
                            lineTo(screenX - tileW / 2f, screenY)
                            close()
                        }

                        // Branch order matters. Selection is checked first, so a selected tile is
                        // indigo whatever stands on it. TownHall and Garden get their own ground
                        // colours. Any other non-"Empty" type gets the dark colour, and a null or
                        // "Empty" tile gets the faint blue.
                        val tileBaseColor = when {
                            isSelected -> Color(0xFF4F46E5)
                            tileData?.buildingType == "TownHall" -> Color(0xFF334155)
                            tileData?.buildingType == "Garden" -> Color(0xFF15803D)
                            tileData != null && tileData.buildingType != "Empty" -> Color(0xFF0F172A)
                            else -> Color(0xFF3B82F6).copy(alpha = 0.15f) // Empty valid spot
                        }
                        // The fill is drawn before the outline so the 1 px stroke stays visible on
                        // top of it.
                        drawPath(path, color = tileBaseColor)

                        // Draw physical grid delineation outline
                        drawPath(
                            path = path, 
                            color = if (isSelected) Color.White else Color(0xFF475569).copy(alpha = 0.5f),
                            style = Stroke(width = 1f)
                        )

                        // 2. Procedural Isometric Building Drawing Routine
                        if (tileData != null && tileData.buildingType != "Empty") {
                            // Buildings get 70% of the tile footprint, 63×31.5, so cube bases fit
                            // inside the diamond.
                            renderBuilding(
                                screenX, screenY, tileW * 0.7f, tileH * 0.7f, 
                                tileData.buildingType, tileData.level
                            )
                        }
                    }
                }
            }
        }

        // The map box (weight 1.2) and the construction card (weight 0.8) share the column height
        // left after the title, stats, message and this spacer. The map gets 60% of it and the
        // card 40%.
        Spacer(Modifier.height(12.dp))

        // Dynamic Construction Box Element
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.8f),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp)
            ) {
                // Checking both halves matches how the tap handler writes them as a pair.
                if (selectedX != -1 && selectedY != -1) {
                    Text(
                        text = "Tile coordinate: ($selectedX, $selectedY)",
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(bottom = 8.dp)
                    )
                    
                    // The else branch can use selectedTile without a null check. It is a local
                    // val, and reaching else means it is non-null and not "Empty".
                    if (selectedTile == null || selectedTile.buildingType == "Empty") {
                        Text(
                            text = "Construct Building:",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                        
                        Spacer(Modifier.height(6.dp))
                        
                        // Scrollable options layout
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // House Option
                            BuildOptionItem(viewModel, "House", "🏠 Cozy House", "Wood: 30, Stone: 10. Increases gold yield.") {
                                // Every new building is requested with level 0. The row's cost
                                // text is a fixed string and is not read from getBuildingCost.
                                viewModel.buildOrUpgrade(selectedX, selectedY, "House", 0)
                            }

                            // Lumber Mill Option
                            BuildOptionItem(viewModel, "LumberMill", "🪵 Lumber Mill", "Wood: 20, Stone: 20. Adds Wood multiplier.") {
                                viewModel.buildOrUpgrade(selectedX, selectedY, "LumberMill", 0)
                            }

                            // Quarry Option
                            BuildOptionItem(viewModel, "Quarry", "🪨 Stone Quarry", "Wood: 50, Stone: 20. Adds Stone multiplier.") {
                                viewModel.buildOrUpgrade(selectedX, selectedY, "Quarry", 0)
                            }

                            // Gold Mine Option
                            BuildOptionItem(viewModel, "GoldMine", "🪙 Gold Mine", "Wood: 80, Stone: 80, Gold: 10. Adds Gold multiplier.") {
                                viewModel.buildOrUpgrade(selectedX, selectedY, "GoldMine", 0)
                            }

                            // Well Option
                            BuildOptionItem(viewModel, "Well", "⛲ Mystic Well", "Wood: 15, Stone: 40. Cozy wellness asset.") {
                                viewModel.buildOrUpgrade(selectedX, selectedY, "Well", 0)
                            }

                            // Garden Option
                            BuildOptionItem(viewModel, "Garden", "🌸 Cozy Garden", "Wood: 25, Stone: 5. Boosts focus aesthetics.") {
                                viewModel.buildOrUpgrade(selectedX, selectedY, "Garden", 0)
                            }
                        }
                    } else {
                        // Type and level are read once here, so the cost line, the label and the
                        // button all describe the same level during this composition.
                        val bType = selectedTile.buildingType
                        val bLevel = selectedTile.level
                        // The triple is shown as first = wood, second = stone, third = gold. It is
                        // recomputed on every recomposition from the tile's current level.
                        val upgCost = viewModel.getBuildingCost(bType, bLevel)

                        // Upgrade management screen
                        Column(
                            modifier = Modifier.fillMaxSize(),
                            verticalArrangement = Arrangement.SpaceBetween,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Column {
                                Text(
                                    text = "Building: $bType",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp
                                )
                                Text(
                                    text = "Current Level: $bLevel",
                                    fontSize = 13.sp
                                )
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    text = "Upgrading increases productivity and multiplier bonuses by +100% per level.",
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                                    fontSize = 12.sp
                                )
                                Spacer(Modifier.height(12.dp))
                                Text(
                                    text = "Upgrade Cost:",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 12.sp
                                )
                                Text(
                                    text = "🪵 ${upgCost.first} Wood, 🪨 ${upgCost.second} Stone, 🪙 ${upgCost.third} Gold",
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }

                            // Passes the current level, not the target, while the label shows
                            // bLevel + 1. For a level-2 building, the button says "Upgrade to
                            // Level 3" and sends 2.
                            Button(
                                onClick = { viewModel.buildOrUpgrade(selectedX, selectedY, bType, bLevel) },
                                modifier = Modifier.fillMaxWidth().height(48.dp)
                            ) {
                                Text("Upgrade to Level ${bLevel + 1}", fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                } else {
                    // Idle status Element
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            "Tap on any grid tile to select it and construct buildings!",
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

/**
 * One row of the build list. The Build button calls the supplied onBuild lambda directly, so each
 * row's caller decides the type and coordinates sent to the view model.
 */
@Composable
fun BuildOptionItem(viewModel: AppViewModel, type: String, title: String, desc: String, onBuild: () -> Unit) {
    val costs = viewModel.getBuildingCost(type, 0)
    Card(
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f))
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the text column absorb the free width, so the fixed-height button
            // stays at full size on the right even with long descriptions.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text(desc, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.8f))
            }
            Button(
                onClick = onBuild,
                modifier = Modifier.height(32.dp),
                shape = RoundedCornerShape(6.dp),
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
            ) {
                Text("Build", fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

// Helper functions to render procedural isometric shapes (cubes, towers, roofs)
private fun DrawScope.renderBuilding(
    x: Float, y: Float, w: Float, h: Float, type: String, level: Int
) {
    // Dispatches on the building type string. A type not listed here draws nothing above its
    // ground diamond. The level argument does not change any shape. Here y is the tile centre, and
    // every vertical offset below is subtracted because screen y grows downward.
    when (type) {
        "House" -> {
            // Body cubic structure
            drawIsometricCube(x, y, w, h, 30f, Color(0xFFD97706), Color(0xFFB45309), Color(0xFF78350F))
            // Isometric pitched rooftop
            drawIsometricRoof(x, y, w, h, 30f, 20f, Color(0xFFEF4444), Color(0xFFB91C1C))
        }
        "LumberMill" -> {
            // The chimney is an axis-aligned rectangle drawn after the cube, so it sits on top.
            // With w=63 and h=31.5, it is 21×7.875 px with its corner at (x−21, y+7.875), over the
            // left face.
            drawIsometricCube(x, y, w, h, 25f, Color(0xFF78350F), Color(0xFF451A03), Color(0xFF321002))
            // Add a chimney block
            drawRect(
                color = Color(0xFFB45309),
                topLeft = Offset(x - w/3f, y + h/4f),
                size = Size(w/3f, h/4f)
            )
        }
        "Quarry" -> {
            // A 12 px slab, then a 70% cube shifted 5 px left and 6 px up. Drawing it second makes
            // it appear stacked on the slab.
            drawIsometricCube(x, y, w, h, 12f, Color(0xFF94A3B8), Color(0xFF64748B),
                Color(0xFF475569))
            // Draw a smaller gray stone block
            drawIsometricCube(x - 5f, y - 6f, w * 0.7f, h * 0.7f, 10f, Color(0xFFCBD5E1), Color(0xFF94A3B8), Color(0xFF64748B))
        }
        "GoldMine" -> {
            // The two gold dots are drawn after the cube so they stay visible. With w=63, they sit
            // at (x+15.75, y−10) and (x+10.5, y−18).
            drawIsometricCube(x, y, w, h, 28f, Color(0xFF334155), Color(0xFF1E293B), Color(0xFF0F172A))
            // Draw shining metallic pebble accents
            drawCircle(color = Color(0xFFFBBF24), radius = 3f, center = Offset(x + w/4f, y - 10f))
            drawCircle(color = Color(0xFFFBBF24), radius = 2.5f, center = Offset(x + w/6f, y - 18f))
        }
        "Well" -> {
            // The roof's eaves are at height 28 and the cube's top at 18, so a 10 px gap separates
            // the stone rim from the roof. The roof peak ends at y−38.
            drawIsometricCube(x, y, w * 0.6f, h * 0.6f, 18f, Color(0xFF94A3B8), Color(0xFF64748B), Color(0xFF475569))
            // Draw well roof
            drawIsometricRoof(x, y, w * 0.5f, h * 0.5f, 28f, 10f, Color(0xFF78350F), Color(0xFF451A03))
        }
        "Garden" -> {
            // Draw decorative colored petals/plants
            drawCircle(color = Color(0xFFF43F5E), radius = 4f, center = Offset(x - 8f, y))
            drawCircle(color = Color(0xFFFF00FF), radius = 3f, center = Offset(x + 10f, y + 4f))
            drawCircle(color = Color(0xFFEAB308), radius = 3.5f, center = Offset(x, y - 8f))
        }
        "TownHall" -> {
            // Grand Three-tier building
            drawIsometricCube(x, y, w, h, 55f, Color(0xFF64748B), Color(0xFF475569), Color(0xFF334155)) // Hall stone tier
            // The second tier is centred 55 px up, exactly the first tier's height, so its base
            // rests on the hall's lid.
            drawIsometricCube(x, y - 55f, w * 0.5f, h * 0.5f, 30f, Color(0xFF475569), Color(0xFF334155),
                Color(0xFF1E293B)) // Upper deck
            // zHeight 0 with a centre at y−85 (55 + 30) puts the eaves on the upper deck's lid,
            // and the 20 px lift puts the peak at y−105.
            drawIsometricRoof(x, y - 85f, w * 0.5f, h * 0.5f, 0f, 20f, Color(0xFF3B82F6), Color(0xFF1D4ED8)) // Topper Roof
        }
    }
}

/**
 * Draws only the three faces visible from the fixed viewpoint: left, right and lid. It paints them
 * in that order so the lid overlaps the side edges. A zHeight of 0 collapses both side faces into
 * lines and leaves a flat diamond.
 */
private fun DrawScope.drawIsometricCube(
    centerX: Float, centerY: Float, w: Float, h: Float, zHeight: Float,
    topColor: Color, leftVisibleColor: Color, rightVisibleColor: Color
) {
    // Half extents of the footprint diamond. For w=63 and h=31.5, hw=31.5 and hh=15.75.
    val hw = w / 2f
    val hh = h / 2f

    // Base points of cube seen from top-view diamond
    val bTopLeft = Offset(centerX - hw, centerY)
    val bTopRight = Offset(centerX + hw, centerY)
    val bBottom = Offset(centerX, centerY + hh)
    // Each raised point below is its base point moved up by zHeight, with identical x.
    val bTopCenter = Offset(centerX, centerY - hh)

    // Raised vertical points of cube
    val rTopLeft = Offset(centerX - hw, centerY - zHeight)
    // With centre (100,100), w=63, h=31.5 and zHeight=30, the raised right corner is (131.5,70)
    // and the raised bottom is (100,85.75).
    val rTopRight = Offset(centerX + hw, centerY - zHeight)
    val rBottom = Offset(centerX, centerY + hh - zHeight)
    val rTopCenter = Offset(centerX, centerY - hh - zHeight)

    // Draw side-left visible face
    val leftPath = Path().apply {
        // Left face: from the base left corner down to the base bottom, up to the raised bottom,
        // then across to the raised left corner.
        moveTo(bTopLeft.x, bTopLeft.y)
        lineTo(bBottom.x, bBottom.y)
        lineTo(rBottom.x, rBottom.y)
        lineTo(rTopLeft.x, rTopLeft.y)
        close()
    }
    drawPath(leftPath, leftVisibleColor)

    // Draw side-right visible face
    val rightPath = Path().apply {
        // Right face mirrors the left, sharing the bottom vertical edge at centreX.
        moveTo(bBottom.x, bBottom.y)
        lineTo(bTopRight.x, bTopRight.y)
        lineTo(rTopRight.x, rTopRight.y)
        lineTo(rBottom.x, rBottom.y)
        close()
    }
    drawPath(rightPath, rightVisibleColor)

    // Draw top visible lid
    val topPath = Path().apply {
        // The lid is the footprint diamond lifted by zHeight. It is drawn last so it covers the
        // top edges of both sides.
        moveTo(rTopLeft.x, rTopLeft.y)
        lineTo(rBottom.x, rBottom.y)
        lineTo(rTopRight.x, rTopRight.y)
        lineTo(rTopCenter.x, rTopCenter.y)
        close()
    }
    drawPath(topPath, topColor)
}

/**
 * Draws a two-faced pyramid whose eaves use the same corner formulas as the cube's raised points.
 * Called with the same centre, size and zHeight as a cube, the roof sits exactly on that cube's
 * lid.
 */
private fun DrawScope.drawIsometricRoof(
    centerX: Float, centerY: Float, w: Float, h: Float, zHeight: Float, roofLift: Float,
    topColor: Color, bottomColor: Color
) {
    val hw = w / 2f
    val hh = h / 2f

    // The back corner is never needed, because only the two front slopes are drawn.
    val rTopLeft = Offset(centerX - hw, centerY - zHeight)
    val rTopRight = Offset(centerX + hw, centerY - zHeight)
    val rBottom = Offset(centerX, centerY + hh - zHeight)
    // The peak is above the footprint centre, roofLift pixels higher than the eaves. For House,
    // zHeight 30 and lift 20 put it at y−50.
    val topPoint = Offset(centerX, centerY - zHeight - roofLift)

    // Left edge pitched roof
    val leftRoof = Path().apply {
        // Left slope: left eave, front eave and peak. It is filled with topColor.
        moveTo(rTopLeft.x, rTopLeft.y)
        lineTo(rBottom.x, rBottom.y)
        lineTo(topPoint.x, topPoint.y)
        close()
    }
    drawPath(leftRoof, topColor)

    // Right edge pitched roof
    val rightRoof = Path().apply {
        // Right slope shares the front-eave-to-peak edge with the left slope and is filled with
        // bottomColor, giving the two sides different shading.
        moveTo(rBottom.x, rBottom.y)
        lineTo(rTopRight.x, rTopRight.y)
        lineTo(topPoint.x, topPoint.y)
        close()
    }
    drawPath(rightRoof, bottomColor)
}
