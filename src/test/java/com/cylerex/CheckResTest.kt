/*
 * Checks that the com.cylerex.check-res plugin fails a release packaging build on a large drawable
 * PNG. Once build-script/check_res_white_list.json lists that image's path, the same build passes.
 */
package com.cylerex

import com.cylerex.example.run
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.junit.Test

class CheckResTest {

    @Test
    fun largeImageFailsPackagingBuildsUnlessWhiteListed() {
        val dir = newProject("apply plugin: 'com.cylerex.check-res'")
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB)
        val random = Random(1)
        // Seeded random pixels barely compress, so the PNG exceeds the 50 * 1024 bytes asserted
        // below.
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, random.nextInt())
        val png = File(dir, "app/src/main/res/drawable/big.png").also { it.parentFile.mkdirs() }
        ImageIO.write(image, "png", png)
        assertTrue(png.length() > 50 * 1024)

        assertTrue(runFailing(dir, "assembleRelease").contains("find image size error!"))
        run(dir, listOf("clean"))

        dir.write(
            "build-script/check_res_white_list.json",
            """{"max": 51200, "ignore": 5120, "image": ["/app/src/main/res/drawable/big.png"]}"""
        )
        run(dir, listOf("assembleRelease"))
    }
}
